/*
 * Lists the refund screen states: Initial and Reset come before any choice, Loading covers the
 * simulated delay, and Success or Failure carry the outcome.
 */
package ui.refund.devmode

import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundFailureReason
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundPayload

sealed class RefundState {
    object Initial : RefundState()
    object Reset : RefundState()
    object Loading : RefundState()
    class Success(val payload: RefundPayload) : RefundState()
    class Failure(val reason: RefundFailureReason) : RefundState()
}
