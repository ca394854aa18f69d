/*
 * Holds one shared PaymentReadyTitle with the payment-ready title resource.
 */
package app.qrc.payment

import app.result.PaymentReadyTitle
import resources.QrcStrings

object QrcStyleConfigProvider {
    val config = PaymentReadyTitle(title = QrcStrings.paymentReadyTitle)
}
