package kb;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Ids {
    public static final int slideInPreviousTranslation = com.cyridor.dispatch.R.id.slideInPreviousTranslation;
}
