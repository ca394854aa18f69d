/*
 * Simulates a card refund's outcome without a reader. Each handled result first posts Loading,
 * then after a fixed delay posts a Failure built by the stub factory or a Success carrying a stub
 * payload for the refund's amount. All state lives in one LiveData that starts at Initial; reset
 * moves it to Reset exactly once so the host shows the option list.
 */
package ui.refund.devmode

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cardreader.stubs.RefundFailureFactory
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundFailureReason
import com.torlatro.sdk.feature.cardreader.ui.CardAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import payment.status.RefundResult2

class DevModeCardRefundViewModel(private val refund: CardAction.CardRefund) : ViewModel() {

    private val stateLiveData = MutableLiveData<RefundState>(RefundState.Initial)

    val state: MutableLiveData<RefundState>
        get() = stateLiveData

    private fun requestRefund() = runAfterLoading {
        // The payload always uses the fixed REFUND_ID, and the amount comes from the CardRefund
        // this model was built with.
        val refundPayload = RefundFailureFactory().refundPayload(REFUND_ID, refund.amount)
        stateLiveData.postValue(RefundState.Success(refundPayload))
    }

    fun handleResult(result: RefundResult2, context: Context) {
        when (result) {
            RefundResult2.PaymentNotFound -> postFailure(RefundFailureFactory().notFound(context))
            RefundResult2.NotRefundable -> postFailure(RefundFailureFactory().notRefundable(context))
            RefundResult2.TechnicalError -> postFailure(
                RefundFailureFactory().technicalError(
                    context
                )
            )
            RefundResult2.SuccessRefund -> requestRefund()
            else -> {
            }
        }
    }

    private fun postFailure(reason: RefundFailureReason) = runAfterLoading {
        stateLiveData.postValue(RefundState.Failure(reason))
    }

    // Only leaves the initial state; later calls keep the current state
    fun reset() {
        if (stateLiveData.value !is RefundState.Initial) return
        // setValue updates synchronously, so the host's render runs at once instead of on a later
        // main-thread pass; it must be called from the main thread.
        stateLiveData.value = RefundState.Reset
    }

    private fun runAfterLoading(job: () -> Unit) {
        // Loading is posted before the coroutine starts, so the processing screen appears first
        // and the outcome follows LOADING_DELAY later, for example 600 ms after a tap. The pending
        // job is cancelled if the view model is cleared.
        stateLiveData.postValue(RefundState.Loading)

        viewModelScope.launch {
            delay(LOADING_DELAY)
            job()
        }
    }

    class DevModeCardRefundViewModelFactory(
        private val refund: CardAction.CardRefund
    ) : ViewModelProvider.Factory {

        /**
         * The requested modelClass is not checked; this always builds a DevModeCardRefundViewModel
         * for the given refund.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DevModeCardRefundViewModel(refund) as T
    }

    companion object {
        private const val REFUND_ID = 1000L
        private const val LOADING_DELAY = 600L
    }
}
