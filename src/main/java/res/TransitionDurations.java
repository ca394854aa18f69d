package res;

/**
 * Ids of the integers these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class TransitionDurations {
    public static final int DEFAULT = com.cyridor.dispatch.R.integer.DEFAULT;
}
