package cardreaderui;

/**
 * Ids of the integers these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class IntegerResources {
    public static final int transitionDuration = com.cyridor.dispatch.R.integer.transitionDuration;
}
