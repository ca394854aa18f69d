package cardreader.ui.impl;

/**
 * Ids of the styles and themes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StyleResources {
    public static final int cardPresentTypeDefault = com.cyridor.dispatch.R.style.cardPresentTypeDefault;
    public static final int cardPresentTypeSca = com.cyridor.dispatch.R.style.cardPresentTypeSca;
    public static final int tipping_bottom_sheet_dialog_theme = com.cyridor.dispatch.R.style.tipping_bottom_sheet_dialog_theme;
    public static final int tipping_settings_theme = com.cyridor.dispatch.R.style.tipping_settings_theme;
}
