package resources;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Ids {
    public static final int select_control_background = com.cyridor.dispatch.R.id.select_control_background;
    public static final int select_control_hintText = com.cyridor.dispatch.R.id.select_control_hintText;
    public static final int select_control_indicator = com.cyridor.dispatch.R.id.select_control_indicator;
    public static final int select_control_label = com.cyridor.dispatch.R.id.select_control_label;
}
