package app.refunds

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.livedata.toLiveData
import app.refunds2.PaymentRefundsViewModel
import app.refunds2.PaymentRefundsViewModel.Intent
import app.refunds2.PaymentRefundsViewModel.State
import com.torlatro.sdk.feature.cardreader.payment.refunds.CardPaymentPayload
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundInfo
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundsManager
import com.torlatro.sdk.feature.cardreader.payment.refunds.RetrieveCardPaymentFailureReason
import com.torlatro.sdk.feature.cardreader.ui.CardAction

/**
 * Holds a refund screen's [PaymentRefundsViewModel] across configuration changes. [start] first
 * retrieves the card payment the refund names, then starts the refund flow with it; a failed
 * retrieval ends the flow in RetrievePaymentFailed.
 */
class RefundsViewModel : ViewModel() {

    /**
     * Made by the first [start] and reused by later ones, so observers keep one state source.
     */
    private var store: PaymentRefundsViewModel? = null

    private val stateSource = MediatorLiveData<State>()

    val state: LiveData<State>
        get() = stateSource

    fun start(refund: CardAction.CardRefund, refundsManager: RefundsManager) {
        val current = store ?: PaymentRefundsViewModel(refundsManager).also {
            store = it
            stateSource.addSource(it.state.toLiveData()) { state -> stateSource.value = state }
        }
        // validate() rejects a refund without a payment reference, so there is nothing to retrieve
        // without one.
        val referenceId = refund.paymentReferenceId ?: return
        refundsManager.retrieve(
            referenceId,
            object : RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason> {
                override fun onSuccess(payload: CardPaymentPayload) {
                    val refundInfo = RefundInfo.Builder(payload)
                        .setAmount(refund.amount)
                        .setReference(refund.refundReference)
                        .build()
                    current.dispatch(Intent.Start(refundInfo))
                }

                override fun onFailure(reason: RetrieveCardPaymentFailureReason) {
                    current.dispatch(Intent.RefundsIntent.RetrieveFailed(reason))
                }
            },
        )
    }

    /**
     * Intents sent before [start] are dropped.
     */
    fun dispatch(intent: Intent) {
        store?.dispatch(intent)
    }
}
