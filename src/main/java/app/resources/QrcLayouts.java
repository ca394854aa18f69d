package app.resources;

import com.cyridor.dispatch.R;

/**
 * Ids of the titles the dev-mode QR-code payment screens show, under the names they use.
 */
public final class QrcLayouts {
    public static final int PAYMENT = R.string.qrc_dev_payment_title;

    private QrcLayouts() {
    }
}
