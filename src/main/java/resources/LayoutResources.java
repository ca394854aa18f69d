package resources;

/**
 * Layouts the QR-code payment screens inflate, under the names they use. Each is the id aapt
 * generates for the layout in src/main/res.
 */
public final class LayoutResources {
    public static final int paymentStateFragment = com.cyridor.dispatch.R.layout.fragment_qrc_payment_state;

    private LayoutResources() {
    }
}
