/*
 * Republishes the app's R.drawable values for the checkbox, radio button and switch drawables
 * under resources.Drawables. Each constant is named exactly as its drawable, so a missing or
 * renamed drawable breaks the build here.
 */
package resources;

/**
 * Ids of the drawables these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Drawables {
    public static final int checkbox_animated = com.cyridor.dispatch.R.drawable.checkbox_animated;
    public static final int checkbox_background = com.cyridor.dispatch.R.drawable.checkbox_background;
    public static final int radiobutton_animated = com.cyridor.dispatch.R.drawable.radiobutton_animated;
    public static final int radiobutton_background = com.cyridor.dispatch.R.drawable.radiobutton_background;
    public static final int switch_background = com.cyridor.dispatch.R.drawable.switch_background;
    /**
     * For each of off and on, the switch has three separate ids: static, animated and disabled.
     * switch_background stands apart from these six.
     */
    public static final int switch_off = com.cyridor.dispatch.R.drawable.switch_off;
    public static final int switch_off_animated = com.cyridor.dispatch.R.drawable.switch_off_animated;
    public static final int switch_off_disabled = com.cyridor.dispatch.R.drawable.switch_off_disabled;
    public static final int switch_on = com.cyridor.dispatch.R.drawable.switch_on;
    public static final int switch_on_animated = com.cyridor.dispatch.R.drawable.switch_on_animated;
    public static final int switch_on_disabled = com.cyridor.dispatch.R.drawable.switch_on_disabled;
}
