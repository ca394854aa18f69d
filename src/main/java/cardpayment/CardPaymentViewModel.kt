package cardpayment

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.livedata.toLiveData
import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature
import payment.reader.ReaderStateMachine
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState
import state.PaymentState
import state.observable.MutableState
import state.observable.Observer

/**
 * The older card payment screen's view model, run on the newer reader session: the session's
 * states are shown as the older steps whose screens they share (see [toEvent]), and the screen's
 * events (dialog, finish) follow the same rules as the newer payment screen's.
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

    private val session: ReaderStateMachine = ReaderStateMachine.create(CardReaderFeature.payments.paymentService)

    private val steps: MutableState<PaymentState.Event> = MutableState.create(PaymentState.Event.Idle)

    private val events: MutableState<ViewModelEvent> = MutableState.create(ViewModelEvent.Idle)

    private val sessionObserver = Observer<ReaderState> { readerState ->
        readerState.toEvent()?.let { event -> steps.update { event } }
        events.update { it.apply(readerState) }
    }

    private val stateLiveData: LiveData<PaymentState.Event> = steps.toLiveData()

    private val eventsLiveData: LiveData<ViewModelEvent> = events.toLiveData()

    init {
        session.state.observe(sessionObserver)
    }

    override fun onCleared() {
        super.onCleared()
        session.state.removeObserver(sessionObserver)
    }

    fun getState(): LiveData<PaymentState.Event> = stateLiveData

    fun getEvents(): LiveData<ViewModelEvent> = eventsLiveData

    fun dispatch(action: PaymentState.Action) {
        when (action) {
            // The older screen passes no tipping configuration: no tipping.
            is PaymentState.Action.Start -> session.dispatch(
                ReaderEvent.StartEvent(action.amount, action.reference, InternalTippingConfiguration(), action.features)
            )
            PaymentState.Action.Stop -> session.dispatch(ReaderEvent.StopEvent)
        }
    }

    fun action(action: Action) {
        when (action) {
            Action.Back -> events.update { it.back() }
            Action.Dismiss -> events.update { if (it is ViewModelEvent.ShowDialog) it.event else it }
            Action.Confirm -> events.update { it.confirm() }
        }
    }

    private fun ViewModelEvent.back(): ViewModelEvent = when (this) {
        ViewModelEvent.Processing -> {
            session.dispatch(ReaderEvent.CancelEvent)
            ViewModelEvent.Idle
        }
        ViewModelEvent.Completed -> ViewModelEvent.ShowDialog(this)
        ViewModelEvent.Dismissed -> ViewModelEvent.Finish
        else -> this
    }

    private fun ViewModelEvent.confirm(): ViewModelEvent = when (this) {
        is ViewModelEvent.ShowDialog -> if (event == ViewModelEvent.Dismissed) {
            ViewModelEvent.Finish
        } else {
            if (event != ViewModelEvent.Idle) session.dispatch(ReaderEvent.CancelEvent)
            event
        }
        else -> this
    }

    private fun ViewModelEvent.apply(readerState: ReaderState): ViewModelEvent {
        val event = when {
            readerState is ReaderState.IdleState -> return this
            readerState is ReaderState.SchedulingState -> return this
            readerState is ReaderState.SelectingInstallmentState -> ViewModelEvent.Processing
            readerState is ReaderState.PreparingState -> ViewModelEvent.Completed
            readerState is ReaderState.ReaderProcessingState &&
                readerState.cardReaderInfo.model == ReaderModel.MirivoV3 -> ViewModelEvent.Completed
            readerState is ReaderState.RequireSignatureState -> ViewModelEvent.Completed
            readerState is ReaderState.AuthorizingState &&
                readerState.cardReaderInfo.model == ReaderModel.MirivoTouchV1 -> ViewModelEvent.Completed
            readerState is ReaderState.VerifyingState ->
                if (readerState.cardReaderInfo.model == ReaderModel.MirivoTouchV1) ViewModelEvent.Completed else ViewModelEvent.Processing
            readerState is ReaderState.AppListState -> ViewModelEvent.Processing
            readerState is ReaderState.CompletionState -> ViewModelEvent.Dismissed
            readerState is ReaderState.ResultState -> ViewModelEvent.Dismissed
            readerState is ReaderStateMachine.TransactionHolder -> ViewModelEvent.Processing
            else -> ViewModelEvent.Idle
        }
        return if (event == ViewModelEvent.Idle || this !is ViewModelEvent.ShowDialog) event else ViewModelEvent.ShowDialog(event)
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
