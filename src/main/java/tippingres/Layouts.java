package tippingres;

/**
 * Ids of the layouts these views inflate, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Layouts {
    public static final int PRESET_PERCENTAGE_BUTTON = com.cyridor.dispatch.R.layout.tipping_preset_percentage_button;
}
