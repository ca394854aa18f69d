package cardpayment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.map
import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.ui.payment.PaymentViewModel
import com.torlatro.sdk.feature.cardreader.ui.payment.PaymentViewModel.PaymentUiIntent
import com.torlatro.sdk.feature.cardreader.ui.payment.PaymentViewModel.PaymentUiState
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState
import state.PaymentState

/**
 * The older card payment screen's view model, run on the newer reader session: the session's
 * states are shown as the older steps whose screens they share (see [toEvent]), and the screen's
 * events (dialog, finish) are the newer payment screen's states, whose view model it runs on.
 */
class CardPaymentViewModel : ViewModel() {

    sealed class Action {
        object Back : Action()
        object Dismiss : Action()
        object Confirm : Action()
    }

    sealed class ViewModelEvent {
        object Idle : ViewModelEvent()
        object Processing : ViewModelEvent()
        object Completed : ViewModelEvent()
        object Dismissed : ViewModelEvent()
        object Finish : ViewModelEvent()

        /** The confirm dialog over [event], the event shown again once it is dismissed. */
        class ShowDialog(val event: ViewModelEvent) : ViewModelEvent()
    }

    /** The newer payment screen's view model: its reader session and its rules for the dialog and the finish. */
    private val store = ViewModelStore()

    private val payment: PaymentViewModel = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[PaymentViewModel::class.java]

    private val stateLiveData: LiveData<PaymentState.Event> = MediatorLiveData<PaymentState.Event>(PaymentState.Event.Idle).apply {
        addSource(payment.transactionState) { readerState -> readerState.toEvent()?.let { value = it } }
    }

    private val eventsLiveData: LiveData<ViewModelEvent> = payment.uiState.map { it.toEvent() }

    override fun onCleared() {
        super.onCleared()
        store.clear()
    }

    fun getState(): LiveData<PaymentState.Event> = stateLiveData

    fun getEvents(): LiveData<ViewModelEvent> = eventsLiveData

    fun dispatch(action: PaymentState.Action) {
        when (action) {
            // The older screen passes no tipping configuration: no tipping.
            is PaymentState.Action.Start -> payment.submitViewIntent(
                ReaderEvent.StartEvent(action.amount, action.reference, InternalTippingConfiguration(), action.features)
            )
            PaymentState.Action.Stop -> payment.submitViewIntent(ReaderEvent.StopEvent)
        }
    }

    fun action(action: Action) {
        when (action) {
            Action.Back -> payment.dispatchIntent(PaymentUiIntent.BackIntent)
            Action.Dismiss -> payment.dispatchIntent(PaymentUiIntent.DismissIntent)
            Action.Confirm -> payment.dispatchIntent(PaymentUiIntent.RetryIntent)
        }
    }

    /** The older screen's event of the newer screen's state. */
    private fun PaymentUiState.toEvent(): ViewModelEvent = when (this) {
        PaymentUiState.IdleState -> ViewModelEvent.Idle
        PaymentUiState.ProcessingState -> ViewModelEvent.Processing
        PaymentUiState.CompletedState -> ViewModelEvent.Completed
        PaymentUiState.DismissedState -> ViewModelEvent.Dismissed
        PaymentUiState.ClosedState -> ViewModelEvent.Finish
        is PaymentUiState.OverlayState -> ViewModelEvent.ShowDialog(state.toEvent())
    }

    /**
     * The older step of a session state: the step whose screen the newer flow shows for it
     * (processing, insert card, PIN entry, signature, progress), the result and the end. States
     * with no older screen give null and leave the screen as it is.
     */
    private fun ReaderState.toEvent(): PaymentState.Event? = when (this) {
        is ReaderState.ResultState -> PaymentState.Event.Failed(reason)
        is ReaderState.CompletionState -> PaymentState.Event.Completed(result)
        is ReaderState.ResultPayloadState -> PaymentState.Event.Approved(result)
        is ReaderState.IdleState -> PaymentState.Event.Idle
        is ReaderState.ReaderUpdatingState -> PaymentState.Event.Starting
        is ReaderState.ReaderReadingState -> PaymentState.Event.Starting
        is ReaderState.ReaderBusySettlingState -> PaymentState.Event.Starting
        is ReaderState.AuthorizingStateBase -> PaymentState.Event.InsertCard
        is ReaderState.VerifyingState -> PaymentState.Event.PinEntry
        is ReaderState.RequireSignatureState -> PaymentState.Event.Signature
        is ReaderState.TransactionState -> PaymentState.Event.Progress
        else -> null
    }
}
