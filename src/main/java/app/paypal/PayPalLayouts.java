package app.paypal;

import com.cyridor.dispatch.R;

/**
 * Layouts the PayPal QR-code payment and activation screens inflate, under the names they use.
 */
public final class PayPalLayouts {
    public static final int fragmentLayout = R.layout.fragment_qrc_host;
    public static final int activationFragment = R.layout.fragment_qrc_activation_host;

    private PayPalLayouts() {
    }
}
