package res;

/**
 * Layouts these screens inflate, under the names they use. Each is the id aapt generates for the
 * layout in src/main/res.
 */
public final class LayoutRes {
    public static final int accessibility_bottom_sheet = com.cyridor.dispatch.R.layout.accessibility_bottom_sheet;
    public static final int d = com.cyridor.dispatch.R.layout.tipping_fragment;
    public static final int fragmentTippingAmount = com.cyridor.dispatch.R.layout.fragment_tipping_amount;
    public static final int fragmentTippingRouter = com.cyridor.dispatch.R.layout.fragment_tipping_router;
    public static final int fragment_tip_amount = com.cyridor.dispatch.R.layout.fragment_tip_amount;
    public static final int fragment_tip_percentage = com.cyridor.dispatch.R.layout.fragment_tip_percentage;
    public static final int preset_percentage_button = com.cyridor.dispatch.R.layout.preset_percentage_button;

    private LayoutRes() {
    }
}
