package cardreader.ui.impl;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DimenResources {
    public static final int footerButtonMargin = com.cyridor.dispatch.R.dimen.footerButtonMargin;
    public static final int scanning_header_height = com.cyridor.dispatch.R.dimen.scanning_header_height;
    public static final int spinnerDimension = com.cyridor.dispatch.R.dimen.spinnerDimension;
}
