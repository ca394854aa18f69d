/*
 * The refund screen moves through these states: Initial, Ready, Loading, then Success with a
 * refund or Failure with a reason.
 */
package refund.ui

import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason
import com.torlatro.sdk.feature.qrc.ui.refund.QrcRefund

sealed class RefundState {
    object InitialState : RefundState()
    object ReadyState : RefundState()
    object LoadingState : RefundState()
    class SuccessState(val refund: QrcRefund) : RefundState()
    class FailureState(val reason: RefundFailureReason) : RefundState()
}
