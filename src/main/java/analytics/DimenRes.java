/*
 * Each field holds an R.dimen id, not a size. The size comes only from looking the id up in
 * Resources at run time, so the same field can give different pixel values on different screen
 * densities or configurations.
 */
package analytics;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DimenRes {
    public static final int defaultPadding = com.cyridor.dispatch.R.dimen.defaultPadding;
    public static final int dimenResUpperG = com.cyridor.dispatch.R.dimen.dimenResUpperG;
    /**
     * The three empty-state image sizes are separate resources, so each can be changed in res
     * without touching the others.
     */
    public static final int empty_state_image_large = com.cyridor.dispatch.R.dimen.empty_state_image_large;
    public static final int empty_state_image_medium = com.cyridor.dispatch.R.dimen.empty_state_image_medium;
    public static final int empty_state_image_small = com.cyridor.dispatch.R.dimen.empty_state_image_small;
    public static final int extraSpaceBottomMargin = com.cyridor.dispatch.R.dimen.extraSpaceBottomMargin;
    public static final int iconSizeLarge = com.cyridor.dispatch.R.dimen.iconSizeLarge;
    public static final int iconSizeMedium = com.cyridor.dispatch.R.dimen.iconSizeMedium;
    public static final int iconSizeSmall = com.cyridor.dispatch.R.dimen.iconSizeSmall;
    public static final int minHeightInteractive = com.cyridor.dispatch.R.dimen.minHeightInteractive;
    public static final int minHeightStatic = com.cyridor.dispatch.R.dimen.minHeightStatic;
    public static final int paddingHorizontal = com.cyridor.dispatch.R.dimen.paddingHorizontal;
    public static final int paddingVertical = com.cyridor.dispatch.R.dimen.paddingVertical;
    /**
     * These are ids only. Which width and height they resolve to can vary with the resource
     * qualifiers in res.
     */
    public static final int tabletDialogHeight = com.cyridor.dispatch.R.dimen.tabletDialogHeight;
    public static final int tabletDialogWidth = com.cyridor.dispatch.R.dimen.tabletDialogWidth;
    public static final int textTopPadding = com.cyridor.dispatch.R.dimen.textTopPadding;
}
