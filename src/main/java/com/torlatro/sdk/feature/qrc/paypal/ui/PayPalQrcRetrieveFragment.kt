package com.torlatro.sdk.feature.qrc.paypal.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.paypal.PayPalQrcAction
import com.torlatro.sdk.feature.qrc.paypal.refund.PayPalQrcRetrieveFailureReason
import com.torlatro.sdk.feature.qrc.paypal.refund.toPayPalQrcRetrieveFailureReason
import com.torlatro.sdk.feature.qrc.refund.RefundModule
import kotlinx.coroutines.launch
import navigation.BaseFeatureFragment
import nl.QrcFeature
import payment.qrc.RetrieveResult
import java.io.IOException

/**
 * Looks up the QR payment a transaction action names by its reference on the QR-code service, the
 * way a refund fetches it first, and hands it back as the PayPal retrieve result. It shows nothing
 * of its own.
 */
internal class PayPalQrcRetrieveFragment : BaseFeatureFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup runs in this screen's lifecycle, so a re-created screen runs it again.
        val action = featureHost.action as? PayPalQrcAction.Transaction
            ?: throw IllegalArgumentException("The Action must be of type Transaction")
        val lookup = RefundModule((featureHost.featureConf as QrcFeature).httpClient, QrcPaymentType.PayPal)
        lifecycleScope.launch {
            // A failed call, like a refund's failed fetch, counts as a network error.
            val result = try {
                lookup.retrievePayment(action.referenceId)
            } catch (e: IOException) {
                null
            }
            featureHost.finish(
                when (result) {
                    is RetrieveResult.Retrieved -> PayPalQrcRetrieveResult.Completed(result.payment)
                    is RetrieveResult.RetrieveFailed -> PayPalQrcRetrieveResult.Failed(result.reason.toPayPalQrcRetrieveFailureReason())
                    null -> PayPalQrcRetrieveResult.Failed(PayPalQrcRetrieveFailureReason.NetworkError())
                }
            )
        }
    }
}
