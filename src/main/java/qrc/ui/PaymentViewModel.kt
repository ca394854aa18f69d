package qrc.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import payment.status.WalletPaymentResult
import qrc.transaction.CancelReason

/**
 * The dev-mode QR payment: no service is asked, the outcome picked from the list is played back
 * after a short wait, with a payment of the checkout's amount when it succeeds.
 */
class PaymentViewModel(
    private val checkout: QrcCheckout,
    private val reference: String?
) : ViewModel() {

    val state: MutableLiveData<PaymentState> = MutableLiveData(PaymentState.InitialState)

    /** Shows the outcomes to pick from; only a payment not started yet starts. */
    fun start() {
        if (state.value is PaymentState.InitialState) {
            state.value = PaymentState.SelectionState
        }
    }

    fun select(result: WalletPaymentResult) {
        when (result) {
            WalletPaymentResult.SuccessWithPayPal -> complete("PayPal")
            WalletPaymentResult.SuccessWithVenmo -> complete("Venmo")
            WalletPaymentResult.CancelledByCustomer -> fail(CancelReason.CancelledByBuyer)
            WalletPaymentResult.TechnicalError -> fail(CancelReason.TechnicalError)
        }
    }

    /** A failure shown is dismissed: the flow ends with it. */
    fun dismiss() {
        val current = state.value
        if (current is PaymentState.FailedState) {
            state.value = PaymentState.FailedState(true, current.reason)
        }
    }

    /** Back before an outcome is picked leaves the payment; once one is on its way, back does nothing. */
    fun cancel() {
        when (state.value) {
            is PaymentState.InitialState, is PaymentState.SelectionState -> state.value = PaymentState.InvalidState
            else -> Unit
        }
    }

    private fun complete(walletType: String) {
        runAfterLoading {
            state.postValue(PaymentState.CompletedState(QrcPaymentFactory().createPayment(walletType, checkout.amount)))
        }
    }

    private fun fail(reason: CancelReason) {
        runAfterLoading {
            state.postValue(PaymentState.FailedState(false, reason))
        }
    }

    private fun runAfterLoading(task: () -> Unit) {
        state.postValue(PaymentState.LoadingState)
        viewModelScope.launch {
            delay(600)
            task.invoke()
        }
    }

    class Factory(
        private val checkout: QrcCheckout,
        private val reference: String?
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PaymentViewModel(checkout, reference) as T
    }
}
