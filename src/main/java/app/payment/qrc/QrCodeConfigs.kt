/*
 * Holds the title string resource for the QR payment-ready screen.
 */
package app.payment.qrc

import app.resources.QrcStrings
import app.result.PaymentReadyTitle

object QrCodeConfigs {
    val config = PaymentReadyTitle(
        QrcStrings.PAYMENT_READY,
    )
}
