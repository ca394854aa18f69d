package app.paypal;

import com.cyridor.dispatch.R;

/**
 * Layouts the PayPal QR-code payment screen inflates, under the names it uses.
 */
public final class PayPalLayouts {
    public static final int fragmentLayout = R.layout.fragment_qrc_host;

    private PayPalLayouts() {
    }
}
