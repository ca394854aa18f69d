package nl;

/**
 * Layouts the QR-code activation screen inflates, under the names it uses. Each is the id aapt
 * generates for the layout in src/main/res.
 */
public final class LayoutResources {
    public static final int activationFragment = com.cyridor.dispatch.R.layout.qrc_activation_fragment;
    public static final int activationFragmentAccessibility = com.cyridor.dispatch.R.layout.qrc_activation_fragment_accessibility;
    public static final int activationPagerView = com.cyridor.dispatch.R.layout.qrc_activation_pager;
    public static final int qrcActivationBottomSheetContent = com.cyridor.dispatch.R.layout.qrc_activation_content;

    private LayoutResources() {
    }
}
