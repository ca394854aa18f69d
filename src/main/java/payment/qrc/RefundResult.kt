/*
 * Two-way refund outcome: the refunded QrcPayment, or a RefundFailureReason when the refund did
 * not succeed.
 */
package payment.qrc

import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason

sealed class RefundResult {
    class Refunded(val payment: QrcPayment) : RefundResult()
    class RefundFailed(val reason: RefundFailureReason) : RefundResult()
}
