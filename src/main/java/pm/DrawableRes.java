package pm;

/**
 * Ids of the drawables these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DrawableRes {
    public static final int addIcon = com.cyridor.dispatch.R.drawable.add_icon;
    public static final int addPlusIcon = com.cyridor.dispatch.R.drawable.add_plus_icon;
    public static final int backIcon = com.cyridor.dispatch.R.drawable.back_icon;
    public static final int backIconHighContrast = com.cyridor.dispatch.R.drawable.back_icon_high_contrast;
}
