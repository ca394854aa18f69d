package analytics;

/**
 * Ids of the styles and themes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Styles {
    public static final int trailingPrimaryText = com.cyridor.dispatch.R.style.trailingPrimaryText;
}
