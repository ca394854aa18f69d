package cardreader.ui.impl;

/**
 * Ids of the integers these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class IntegerResources {
    public static final int animationDuration = com.cyridor.dispatch.R.integer.animationDuration;
    public static final int direct_pair_status_dismiss_delay = com.cyridor.dispatch.R.integer.direct_pair_status_dismiss_delay;
    public static final int scan_entry_animation_duration = com.cyridor.dispatch.R.integer.scan_entry_animation_duration;
    public static final int scan_header_fade_duration = com.cyridor.dispatch.R.integer.scan_header_fade_duration;
    public static final int transitionDuration = com.cyridor.dispatch.R.integer.transitionDuration;
}
