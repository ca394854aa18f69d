package resources;

/**
 * Layouts the QR-code payment screens inflate, under the names they use. Each is the id aapt
 * generates for the layout in src/main/res.
 */
public final class LayoutResources {
    public static final int fragmentRefund = com.cyridor.dispatch.R.layout.fragment_qrc_dev_refund;
    public static final int paymentFlowFragment = com.cyridor.dispatch.R.layout.fragment_qrc_payment_flow;
    public static final int toolbarFragment = com.cyridor.dispatch.R.layout.fragment_qrc_dev_toolbar;
    public static final int paymentStateFragment = com.cyridor.dispatch.R.layout.fragment_qrc_payment_state;

    private LayoutResources() {
    }
}
