package app.paypal;

import com.cyridor.dispatch.R;

/**
 * Ids of the strings the PayPal QR-code payment screen reads, under the names it uses.
 */
public final class PayPalStrings {
    public static final int completionTitle = R.string.qrc_paypal_completed;
    public static final int logo = R.string.qrc_paypal_title;
    public static final int background = R.string.qrc_learn_more;

    private PayPalStrings() {
    }
}
