/*
 * Outcomes of acknowledging a payment; only Success carries data, the resulting QrcPayment.
 */
package payment.qrc

import com.torlatro.sdk.feature.qrc.model.QrcPayment

sealed class PaymentResult {
    object Cancelled : PaymentResult()
    class Success(val payment: QrcPayment): PaymentResult()
    object Timeout : PaymentResult()
    object Failed : PaymentResult()
    object Pending : PaymentResult()
}
