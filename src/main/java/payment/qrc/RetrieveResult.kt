/*
 * Two-way retrieval outcome: either the retrieved QrcPayment or a RetrieveFailureReason explaining
 * the failure.
 */
package payment.qrc

import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.feature.qrc.refund.RetrieveFailureReason

sealed class RetrieveResult {
    class RetrieveFailed(val reason: RetrieveFailureReason) : RetrieveResult()
    class Retrieved(val payment: QrcPayment) : RetrieveResult()
}
