package cardreader.ui.impl;

/**
 * Ids of the transitions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class TransitionResources {
    public static final int direct_pair_status_enter = com.cyridor.dispatch.R.transition.direct_pair_status_enter;
    public static final int enter = com.cyridor.dispatch.R.transition.enter;
    public static final int exit = com.cyridor.dispatch.R.transition.exit;
    public static final int pairMode = com.cyridor.dispatch.R.transition.pair_mode;
    public static final int powerOn = com.cyridor.dispatch.R.transition.power_on;
    public static final int readerReveal = com.cyridor.dispatch.R.transition.reader_reveal;
    public static final int sharedElementEnter = com.cyridor.dispatch.R.transition.shared_element_enter;
}
