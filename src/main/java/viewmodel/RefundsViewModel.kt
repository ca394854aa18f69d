package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.refunds2.PaymentRefundsViewModel
import refund.RefundFlow

/**
 * Holds the refund screen's [RefundFlow] across configuration changes; the flow runs on the
 * card-reader feature's refunds.
 */
class RefundsViewModel : ViewModel() {

    private val flow = RefundFlow(PaymentRefundsViewModel())

    val state: LiveData<RefundFlow.State>
        get() = flow.state

    fun dispatch(action: RefundFlow.Action) = flow.dispatch(action)

    override fun onCleared() {
        flow.dispatch(RefundFlow.Action.Stop)
    }
}
