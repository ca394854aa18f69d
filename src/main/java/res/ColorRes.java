package res;

/**
 * Ids of the theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorRes {
    public static final int backIconColor = com.cyridor.dispatch.R.attr.backIconColor;
    public static final int h = com.cyridor.dispatch.R.attr.tippingAmountTextAppearance;
    public static final int i = com.cyridor.dispatch.R.attr.tippingZeroAmountTextAppearance;
    public static final int navigation_icon_color = com.cyridor.dispatch.R.attr.navigation_icon_color;
    public static final int percentage_text_size = com.cyridor.dispatch.R.attr.percentage_text_size;
    public static final int placeholder_text_size = com.cyridor.dispatch.R.attr.placeholder_text_size;
    public static final int preset_button_background = com.cyridor.dispatch.R.attr.preset_button_background;
    public static final int secondary_text_size = com.cyridor.dispatch.R.attr.secondary_text_size;
    public static final int total_amount_color = com.cyridor.dispatch.R.attr.total_amount_color;
}
