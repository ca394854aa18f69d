/*
 * Maps names to R.layout ids for inflating. Some names are camel case and some are snake case; for
 * example, listItemComponent points at list_item_component and textFieldDefault at
 * text_field_default. A layout renamed in res needs the matching line changed here.
 */
package analytics;

/**
 * Layout ids under the names the views and dialogs use. Each is the layout aapt generates from
 * src/main/res/layout.
 */
public final class LayoutRes {
    public static final int empty_state_component = com.cyridor.dispatch.R.layout.empty_state_component;
    public static final int layoutResLowerX = com.cyridor.dispatch.R.layout.layout_res_lower_x;
    public static final int listItemComponent = com.cyridor.dispatch.R.layout.list_item_component;
    public static final int modalDialog = com.cyridor.dispatch.R.layout.modal_dialog;
    public static final int option_list_item = com.cyridor.dispatch.R.layout.option_list_item;
    public static final int option_select_control_multiple = com.cyridor.dispatch.R.layout.option_select_control_multiple;
    public static final int option_select_control_radio = com.cyridor.dispatch.R.layout.option_select_control_radio;
    public static final int select_list_dialog = com.cyridor.dispatch.R.layout.select_list_dialog;
    public static final int stampComponent = com.cyridor.dispatch.R.layout.stamp_component;
    public static final int textFieldAlternate = com.cyridor.dispatch.R.layout.text_field_alternate;
    public static final int textFieldDefault = com.cyridor.dispatch.R.layout.text_field_default;

    /**
     * The private constructor means no instance can be made from outside, so the class only ever
     * serves as a holder of ids.
     */
    private LayoutRes() {
    }
}
