/*
 * Turns the refund view model's terminal success and failure states into PayPalQrcRefundResult
 * values. On success, its info passes straight through as the Completed payload; on failure, its
 * reason is converted with toPayPalQrcRefundFailureReason before being wrapped in Failed.
 */
package com.torlatro.sdk.feature.qrc.paypal.ui.refund

import com.torlatro.sdk.feature.qrc.paypal.refund.toPayPalQrcRefundFailureReason
import com.torlatro.sdk.feature.qrc.ui.refund.AbstractQrcRefundFragment
import com.torlatro.sdk.feature.qrc.ui.refund.QrcRefundViewModel
import com.torlatro.sdk.ui.TorlatroResult

class PayPalQrcRefundResultMapper : AbstractQrcRefundFragment() {
    override fun mapSuccess(state: QrcRefundViewModel.State.Success): TorlatroResult {
        return PayPalQrcRefundResult.Completed(state.info)
    }

    override fun mapFailed(state: QrcRefundViewModel.State.Failed): TorlatroResult {
        return PayPalQrcRefundResult.Failed(state.reason.toPayPalQrcRefundFailureReason())
    }
}
