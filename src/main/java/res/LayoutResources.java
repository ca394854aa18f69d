package res;

/**
 * Layouts the QR-code payment screens inflate, under the names they use. Each is the id aapt
 * generates for the layout in src/main/res.
 */
public final class LayoutResources {
    public static final int activationBottomSheet = com.cyridor.dispatch.R.layout.qrc_activation_bottom_sheet;
    public static final int activationHeader = com.cyridor.dispatch.R.layout.qrc_activation_header;
    public static final int activationHeaderAccessibility = com.cyridor.dispatch.R.layout.qrc_activation_header_accessibility;
    public static final int activationItem = com.cyridor.dispatch.R.layout.qrc_activation_item;
    public static final int fragmentPaymentStatus = com.cyridor.dispatch.R.layout.fragment_payment_status;
    public static final int fragmentQrCode = com.cyridor.dispatch.R.layout.fragment_qr_code;
    public static final int fragmentQrcPayment = com.cyridor.dispatch.R.layout.fragment_qrc_payment;

    private LayoutResources() {
    }
}
