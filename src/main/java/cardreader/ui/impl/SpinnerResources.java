package cardreader.ui.impl;

/**
 * Ids of the theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class SpinnerResources {
    public static final int strokeColorAttr = com.cyridor.dispatch.R.attr.strokeColorAttr;
    public static final int strokeWidthAttr = com.cyridor.dispatch.R.attr.strokeWidthAttr;
}
