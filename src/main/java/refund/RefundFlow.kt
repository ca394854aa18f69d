package refund

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.refunds2.PaymentRefundsViewModel
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundFailureReason
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundInfo
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundPayload
import state.observable.Observer

/**
 * The refund screen's flow: runs one refund through the card-reader feature's refunds (see
 * [PaymentRefundsViewModel]) and reduces its progress to the steps the screen shows.
 */
class RefundFlow(private val refunds: PaymentRefundsViewModel) {

    sealed class State {
        /** Before Start, or while the refund is being scheduled or looked up. */
        object Idle : State()

        /** The refund waits for the user's confirmation. */
        object Ready : State()

        object Processing : State()

        class Failed(val reason: RefundFailureReason) : State()

        class Completed(val payload: RefundPayload) : State()
    }

    sealed class Action {
        class Start(val refundInfo: RefundInfo) : Action()

        /** The user confirmed the refund on [activity]; [receiptNumber] is the request's, if any. */
        class Confirm(val activity: Activity, val receiptNumber: Int?) : Action()

        object Stop : Action()
    }

    private val source = MutableLiveData<State>(State.Idle)

    val state: LiveData<State>
        get() = source

    /** The refund reports from the events loop, so its states are posted to the main thread. */
    private val observer = Observer<PaymentRefundsViewModel.State> { source.postValue(map(it)) }

    init {
        refunds.state.observe(observer)
    }

    fun dispatch(action: Action) {
        when (action) {
            is Action.Start -> refunds.dispatch(PaymentRefundsViewModel.Intent.Start(action.refundInfo))
            is Action.Confirm -> refunds.dispatch(PaymentRefundsViewModel.Intent.Confirm())
            is Action.Stop -> refunds.dispatch(PaymentRefundsViewModel.Intent.Stop)
        }
    }

    private fun map(state: PaymentRefundsViewModel.State): State = when (state) {
        is PaymentRefundsViewModel.State.WaitingConfirmation -> State.Ready
        is PaymentRefundsViewModel.State.Refunding -> State.Processing
        is PaymentRefundsViewModel.State.Failed -> State.Failed(state.reason)
        is PaymentRefundsViewModel.State.Completed -> State.Completed(state.payload)
        else -> State.Idle
    }
}
