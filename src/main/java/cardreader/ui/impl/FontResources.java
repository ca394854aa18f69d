package cardreader.ui.impl;

/**
 * Ids of the fonts these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class FontResources {
    public static final int a = com.cyridor.dispatch.R.font.tipping_title_font;
}
