/*
 * Holds colour resource ids in public static fields that screen code reads by name. The values are
 * ids, not colours; they still have to be resolved through Resources or ContextCompat, which also
 * picks the variant for the current theme. Renaming a field breaks its readers, and removing a
 * resource breaks this class at compile time.
 */
package cardreader.ui.impl;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorResources {
    public static final int b = com.cyridor.dispatch.R.color.tipping_host_navigation_icon_tint;
    public static final int f = com.cyridor.dispatch.R.color.tip_selection_amount_accent;
    public static final int navigation_icon_color = com.cyridor.dispatch.R.color.navigation_icon_color;
    public static final int progressActiveTint = com.cyridor.dispatch.R.color.progressActiveTint;
    public static final int progressIdleTint = com.cyridor.dispatch.R.color.progressIdleTint;
    public static final int progressPrimary = com.cyridor.dispatch.R.color.progressPrimary;
    public static final int progressSecondary = com.cyridor.dispatch.R.color.progressSecondary;
    /**
     * The field name differs from its resource, payment_reader_spinner_color; search by the
     * resource name when tracing where this colour comes from.
     */
    public static final int spinnerColor = com.cyridor.dispatch.R.color.payment_reader_spinner_color;
    public static final int statusActiveColor = com.cyridor.dispatch.R.color.statusActiveColor;
    public static final int statusIdleColor = com.cyridor.dispatch.R.color.statusIdleColor;
    public static final int tipping_option_cursor_default = com.cyridor.dispatch.R.color.tipping_option_cursor_default;
    public static final int tipping_option_cursor_focused = com.cyridor.dispatch.R.color.tipping_option_cursor_focused;
    public static final int toolbar_navigation_icon_tint = com.cyridor.dispatch.R.color.toolbar_navigation_icon_tint;
}
