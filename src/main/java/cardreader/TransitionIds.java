package cardreader;

/**
 * Ids of the transitions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class TransitionIds {
    public static final int statusEnter = com.cyridor.dispatch.R.transition.status_enter;
}
