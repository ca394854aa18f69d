package cardreader.ui.impl;

/**
 * Ids of the theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class AttrIds {
    public static final int errorIconDrawable = com.cyridor.dispatch.R.attr.errorIconDrawable;
    public static final int progressAnimation = com.cyridor.dispatch.R.attr.progressAnimation;
    public static final int progressAnimationWithAmount = com.cyridor.dispatch.R.attr.progressAnimationWithAmount;
}
