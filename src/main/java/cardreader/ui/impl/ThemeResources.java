package cardreader.ui.impl;

/**
 * Ids of the styles and themes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ThemeResources {
    public static final int alertDialog = com.cyridor.dispatch.R.style.alertDialog;
    public static final int h = com.cyridor.dispatch.R.style.TippingHostTheme;
}
