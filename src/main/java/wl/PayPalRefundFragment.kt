package wl

import com.torlatro.sdk.feature.qrc.paypal.refund.toPayPalQrcRefundFailureReason
import com.torlatro.sdk.feature.qrc.paypal.ui.refund.PayPalQrcRefundResult
import com.torlatro.sdk.ui.TorlatroResult
import refund.ui.BaseRefundFragment
import refund.ui.RefundState

/**
 * The PayPal refund screen of developer mode: the refund is made up on the device and handed back
 * as a PayPal refund result.
 */
class PayPalRefundFragment : BaseRefundFragment() {
    override fun mapSuccessResult(state: RefundState.SuccessState): TorlatroResult =
        PayPalQrcRefundResult.Completed(state.refund)

    override fun mapFailureResult(state: RefundState.FailureState): TorlatroResult =
        PayPalQrcRefundResult.Failed(state.reason.toPayPalQrcRefundFailureReason())
}
