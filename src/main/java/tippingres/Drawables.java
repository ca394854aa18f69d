package tippingres;

/**
 * Ids of the drawables these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Drawables {
    public static final int BACKGROUND = com.cyridor.dispatch.R.drawable.preset_percentage_button_background;
}
