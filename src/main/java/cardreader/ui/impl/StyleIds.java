package cardreader.ui.impl;

/**
 * Ids of the styles and themes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StyleIds {
    public static final int high_contrast_black_on_white = com.cyridor.dispatch.R.style.high_contrast_black_on_white;
    public static final int high_contrast_black_on_yellow = com.cyridor.dispatch.R.style.high_contrast_black_on_yellow;
    public static final int high_contrast_white_on_black = com.cyridor.dispatch.R.style.high_contrast_white_on_black;
    public static final int high_contrast_white_on_blue = com.cyridor.dispatch.R.style.high_contrast_white_on_blue;
    public static final int tippingBottomSheetDialog = com.cyridor.dispatch.R.style.tippingBottomSheetDialog;
}
