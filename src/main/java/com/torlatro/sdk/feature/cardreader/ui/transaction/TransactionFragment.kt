package com.torlatro.sdk.feature.cardreader.ui.transaction

import android.os.Bundle
import com.torlatro.sdk.feature.cardreader.payment.refunds.CardPaymentPayload
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundsManager
import com.torlatro.sdk.feature.cardreader.payment.refunds.RetrieveCardPaymentFailureReason
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature
import com.torlatro.sdk.feature.cardreader.ui.RetrieveResult
import navigation.BaseFeatureFragment

/**
 * The transaction lookup of a [CardReaderAction.Transaction]: it shows nothing of its own, looks the card
 * payment up at the backend and ends the flow with its [RetrieveResult].
 */
class TransactionFragment : BaseFeatureFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A re-created fragment's lookup is already under way.
        if (savedInstanceState != null) return
        val action = featureHost.action as CardReaderAction.Transaction
        action.retrieve(
            (featureHost.featureConf as CardReaderFeature).refunds,
            object : RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason> {
                override fun onSuccess(payload: CardPaymentPayload) {
                    featureHost.finish(RetrieveResult.Completed(payload))
                }

                override fun onFailure(reason: RetrieveCardPaymentFailureReason) {
                    featureHost.finish(RetrieveResult.Failed(reason))
                }
            },
        )
    }
}
