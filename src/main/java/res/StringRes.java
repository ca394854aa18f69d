/*
 * Constants copying string ids from the generated R.string class under the names callers use,
 * sorted by name; the one-letter fields hold ids of tipping_* resources.
 */
package res;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StringRes {
    public static final int custom_tip_description = com.cyridor.dispatch.R.string.custom_tip_description;
    /**
     * d and tipTooLowError hold ids of two different resources, so swapping one for the other
     * changes which text is loaded.
     */
    public static final int d = com.cyridor.dispatch.R.string.tipping_error_too_low;
    /**
     * e and j point at separate too-high error strings, one with amount and one with percent in
     * its resource name.
     */
    public static final int e = com.cyridor.dispatch.R.string.tipping_error_too_high_amount;
    public static final int extraAmountModeLabel = com.cyridor.dispatch.R.string.extraAmountModeLabel;
    public static final int j = com.cyridor.dispatch.R.string.tipping_error_too_high_percent;
    public static final int k = com.cyridor.dispatch.R.string.tipping_pay_button;
    public static final int o = com.cyridor.dispatch.R.string.tipping_percent_value_announcement;
    /**
     * p and q hold the ids of tipping_tab_amount and its _selected variant, as u and v do for
     * tipping_tab_percent.
     */
    public static final int p = com.cyridor.dispatch.R.string.tipping_tab_amount;
    public static final int percentageModeLabel = com.cyridor.dispatch.R.string.percentageModeLabel;
    public static final int preset_percentage_description = com.cyridor.dispatch.R.string.preset_percentage_description;
    public static final int preset_placeholder = com.cyridor.dispatch.R.string.preset_placeholder;
    public static final int q = com.cyridor.dispatch.R.string.tipping_tab_amount_selected;
    public static final int r = com.cyridor.dispatch.R.string.tipping_total_announcement;
    public static final int t = com.cyridor.dispatch.R.string.tipping_amount_warning;
    public static final int tipTooHighError = com.cyridor.dispatch.R.string.tipTooHighError;
    public static final int tipTooLowError = com.cyridor.dispatch.R.string.tipTooLowError;
    public static final int totalAmountModeLabel = com.cyridor.dispatch.R.string.totalAmountModeLabel;
    public static final int total_amount_label = com.cyridor.dispatch.R.string.total_amount_label;
    public static final int u = com.cyridor.dispatch.R.string.tipping_tab_percent;
    public static final int v = com.cyridor.dispatch.R.string.tipping_tab_percent_selected;
}
