/*
 * Turns a chosen WalletRefundResult into a simulated outcome. It posts Loading, waits 600 ms in
 * viewModelScope, then posts either Success with a QrcRefund built by DevModeRefundFactory or
 * Failure with a mapped reason. The constructor values come from RefundViewModelFactory.
 */
package refund.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import payment.status.WalletRefundResult

class RefundViewModel(
    private val reference: String?,
    private val amount: Long?
) : ViewModel() {

    val state: MutableLiveData<RefundState> = MutableLiveData(RefundState.InitialState)

    fun handleResult(result: WalletRefundResult) {
        when (result) {
            // The wallet name string becomes walletType on the built refund.
            WalletRefundResult.SuccessPayPalRefund -> completeRefund(walletType = "PayPal")
            WalletRefundResult.SuccessVenmoRefund -> completeRefund(walletType = "Venmo")
            WalletRefundResult.RefundNotFound -> postFailure(RefundFailureReason.NotFound)
            WalletRefundResult.InsufficientFunds -> postFailure(RefundFailureReason.InsufficientFunds)
            WalletRefundResult.RefundFailed -> postFailure(RefundFailureReason.Failed)
        }
    }

    fun markReady() {
        // Only Initial advances, so Loading, Success or Failure are never overwritten by a view
        // being recreated.
        if (state.value is RefundState.InitialState) {
            state.value = RefundState.ReadyState
        }
    }

    private fun postFailure(failureReason: RefundFailureReason) {
        runAfterLoading {
            state.postValue(
                RefundState.FailureState(
                    failureReason
                )
            )
        }
    }

    private fun completeRefund(walletType: String) {
        runAfterLoading {
            // A null reference becomes an empty string and a null amount becomes 1000L. For
            // example, with amount null the refund carries amount 1000.
            val refund = DevModeRefundFactory().createRefund(walletType, reference.orEmpty(), amount ?: 1000L)
            state.postValue(RefundState.SuccessState(refund))
        }
    }

    private fun runAfterLoading(task: () -> Unit) {
        // postValue applies later on the main thread, so observers may skip straight past Loading
        // if several posts land together.
        state.postValue(RefundState.LoadingState)
        // If the model is cleared within 600 ms, the scope is cancelled and the task never posts a
        // result.
        viewModelScope.launch {
            delay(600)
            task.invoke()
        }
    }

    class RefundViewModelFactory(
        private val reference: String?,
        private val amount: Long?
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a RefundViewModel whatever modelClass is requested.
            return RefundViewModel(reference, amount) as T
        }
    }
}
