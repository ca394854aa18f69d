package cardreader.ui.impl;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorIds {
    public static final int tippingCursorFocused = com.cyridor.dispatch.R.color.tippingCursorFocused;
    public static final int tippingCursorUnfocused = com.cyridor.dispatch.R.color.tippingCursorUnfocused;
}
