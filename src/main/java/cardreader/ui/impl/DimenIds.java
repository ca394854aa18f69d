package cardreader.ui.impl;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DimenIds {
    public static final int status_slide_distance = com.cyridor.dispatch.R.dimen.status_slide_distance;
}
