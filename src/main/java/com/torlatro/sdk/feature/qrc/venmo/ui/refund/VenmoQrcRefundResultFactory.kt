/*
 * Turns the refund view model's end states into Venmo refund results through the two mapping hooks
 * of AbstractQrcRefundFragment.
 */
package com.torlatro.sdk.feature.qrc.venmo.ui.refund

import com.torlatro.sdk.feature.qrc.ui.refund.AbstractQrcRefundFragment
import com.torlatro.sdk.feature.qrc.ui.refund.QrcRefundViewModel
import com.torlatro.sdk.feature.qrc.venmo.refund.toVenmoRefundFailureReason
import com.torlatro.sdk.ui.TorlatroResult

class VenmoQrcRefundResultFactory : AbstractQrcRefundFragment() {

    /**
     * The shared failure reason is converted to the Venmo-specific reason before it is wrapped.
     */
    override fun mapFailed(state: QrcRefundViewModel.State.Failed): TorlatroResult =
        VenmoQrcRefundResult.Failed(state.reason.toVenmoRefundFailureReason())

    /**
     * The success state's info is passed through unchanged as the completed refund.
     */
    override fun mapSuccess(state: QrcRefundViewModel.State.Success): TorlatroResult =
        VenmoQrcRefundResult.Completed(state.info)
}
