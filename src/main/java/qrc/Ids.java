/*
 * Holds the generated ids of the activation pager views and the bottom sheet views under their
 * resource names, so each Java name matches its XML id exactly. Each value is read from R.id when
 * the class loads. If an id is renamed or removed in a layout, this class stops compiling.
 */
package qrc;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Ids {
    /**
     * Adding an id here means adding one more line that mirrors the R.id field of the same name.
     */
    public static final int activation_pager_indicator = com.cyridor.dispatch.R.id.activation_pager_indicator;
    public static final int activation_view_pager = com.cyridor.dispatch.R.id.activation_view_pager;
    public static final int bottom_sheet_container = com.cyridor.dispatch.R.id.bottom_sheet_container;
    public static final int bottom_sheet_divider = com.cyridor.dispatch.R.id.bottom_sheet_divider;
    public static final int bottom_sheet_divider_shadow = com.cyridor.dispatch.R.id.bottom_sheet_divider_shadow;
    public static final int bottom_sheet_drag_indicator = com.cyridor.dispatch.R.id.bottom_sheet_drag_indicator;
    public static final int bottom_sheet_expand_button = com.cyridor.dispatch.R.id.bottom_sheet_expand_button;
    public static final int bottom_sheet_header = com.cyridor.dispatch.R.id.bottom_sheet_header;
    public static final int bottom_sheet_message = com.cyridor.dispatch.R.id.bottom_sheet_message;
    public static final int bottom_sheet_scroll_view = com.cyridor.dispatch.R.id.bottom_sheet_scroll_view;
    public static final int bottom_sheet_shadow = com.cyridor.dispatch.R.id.bottom_sheet_shadow;
    public static final int bottom_sheet_title = com.cyridor.dispatch.R.id.bottom_sheet_title;
}
