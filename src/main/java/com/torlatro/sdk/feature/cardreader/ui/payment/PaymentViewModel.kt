/*
 * Keeps a reader state machine for one payment and reduces its states and the user's intents into
 * a small UI state. Reader states arrive through transactionObserver, which is registered in init
 * and removed in onCleared, and each one passes through applyTransactionState. Back, retry and
 * dismiss intents pass through their own reducers, some of which send CancelEvent to the reader.
 * Both the raw reader state and the UI state are exposed as LiveData.
 */
package com.torlatro.sdk.feature.cardreader.ui.payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature
import app.livedata.toLiveData
import state.observable.MutableState
import state.observable.Observer
import payment.reader.ReaderStateMachine
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState

class PaymentViewModel : ViewModel() {
    sealed class PaymentUiIntent {
        object BackIntent : PaymentUiIntent()
        object DismissIntent : PaymentUiIntent()
        object RetryIntent : PaymentUiIntent()
    }
    sealed class PaymentUiState {
        object IdleState : PaymentUiState()
        object ProcessingState : PaymentUiState()
        object CompletedState : PaymentUiState()
        object DismissedState : PaymentUiState()
        object ClosedState : PaymentUiState()

        /**
         * Wraps the state beneath an overlay so that dismiss or retry can return to it. While an
         * overlay is shown, applyTransactionState keeps wrapping new non-idle states.
         */
        class OverlayState(val state: PaymentUiState) : PaymentUiState()
    }

    /**
     * Starts at IdleState, and every UI change goes through update with one of the reducers below.
     */
    private val stateStore: MutableState<PaymentUiState> = MutableState.create<PaymentUiState>(PaymentUiState.IdleState)

    /**
     * Each view model instance owns one reader session, built from the feature's payment service.
     */
    private val paymentSession: ReaderStateMachine = ReaderStateMachine.create(CardReaderFeature.payments.paymentService)

    val transactionState: LiveData<ReaderState> = paymentSession.state.toLiveData()

    private val transactionObserver = Observer<ReaderState> { transactionState ->
        stateStore.update { current ->
            current.applyTransactionState(transactionState)
        }
    }

    val uiState: LiveData<PaymentUiState> = stateStore.toLiveData()

    init {
        // Registered here and removed in onCleared, so the session stops calling into a cleared
        // view model.
        paymentSession.state.observe(transactionObserver)
    }

    override fun onCleared() {
        super.onCleared()
        paymentSession.state.removeObserver(transactionObserver)
    }

    fun dispatchIntent(intent: PaymentUiIntent) {
        when (intent) {
            PaymentUiIntent.BackIntent -> stateStore.update { it.applyBackIntent() }
            PaymentUiIntent.DismissIntent -> stateStore.update { it.applyDismissIntent() }
            PaymentUiIntent.RetryIntent -> stateStore.update { it.applyRetryIntent() }
        }
    }

    /**
     * Unlike dispatchIntent, this goes straight to the reader without touching the UI state.
     */
    fun submitViewIntent(intent: ReaderEvent) {
        paymentSession.dispatch(intent)
    }

    /**
     * ProcessingState cancels the reader and returns to IdleState. CompletedState is not left but
     * covered by an overlay, and DismissedState closes.
     */
    private fun PaymentUiState.applyBackIntent(): PaymentUiState = when (this) {
        PaymentUiState.IdleState -> this
        PaymentUiState.ProcessingState -> {
            paymentSession.dispatch(ReaderEvent.CancelEvent)
            PaymentUiState.IdleState
        }
        PaymentUiState.CompletedState -> PaymentUiState.OverlayState(this)
        PaymentUiState.DismissedState -> PaymentUiState.ClosedState
        is PaymentUiState.OverlayState -> this
        PaymentUiState.ClosedState -> this
    }

    /**
     * Only an overlay is changed. An overlay over DismissedState closes; otherwise the wrapped
     * state is restored, first sending CancelEvent unless that state is IdleState. For example,
     * OverlayState(CompletedState) sends CancelEvent and yields CompletedState.
     */
    private fun PaymentUiState.applyRetryIntent(): PaymentUiState = when (this) {
        is PaymentUiState.OverlayState -> {
            if (state is PaymentUiState.DismissedState) {
                PaymentUiState.ClosedState
            } else {
                if (state != PaymentUiState.IdleState) {
                    paymentSession.dispatch(ReaderEvent.CancelEvent)
                }
                state
            }
        }
        else -> this
    }

    /**
     * Removes an overlay without touching the reader, and leaves other states unchanged.
     */
    private fun PaymentUiState.applyDismissIntent(): PaymentUiState = when (this) {
        is PaymentUiState.OverlayState -> state
        else -> this
    }

    private fun PaymentUiState.applyTransactionState(transactionState: ReaderState): PaymentUiState {
        // Branches are checked in order, so the model-specific checks and the TransactionHolder
        // fallback apply only to states not matched earlier. IdleState and SchedulingState leave
        // the UI state as it is.
        val state = when {
            transactionState is ReaderState.IdleState -> return this
            transactionState is ReaderState.SchedulingState -> return this
            transactionState is ReaderState.SelectingInstallmentState -> PaymentUiState.ProcessingState
            transactionState is ReaderState.PreparingState -> PaymentUiState.CompletedState
            // Only the MirivoV3 model treats this state as completed; for other models it falls
            // through to the later branches.
            transactionState is ReaderState.ReaderProcessingState &&
                transactionState.cardReaderInfo.model == ReaderModel.MirivoV3 -> PaymentUiState.CompletedState
            transactionState is ReaderState.RequireSignatureState -> PaymentUiState.CompletedState
            transactionState is ReaderState.AuthorizingState &&
                transactionState.cardReaderInfo.model == ReaderModel.MirivoTouchV1 -> PaymentUiState.CompletedState
            transactionState is ReaderState.VerifyingState -> {
                if (transactionState.cardReaderInfo.model == ReaderModel.MirivoTouchV1) {
                    PaymentUiState.CompletedState
                } else {
                    PaymentUiState.ProcessingState
                }
            }
            transactionState is ReaderState.AppListState -> PaymentUiState.ProcessingState
            transactionState is ReaderState.CompletionState -> PaymentUiState.DismissedState
            transactionState is ReaderState.ResultState -> PaymentUiState.DismissedState
            // Any remaining state that is a TransactionHolder counts as processing, and anything
            // else maps to IdleState.
            transactionState is ReaderStateMachine.TransactionHolder -> PaymentUiState.ProcessingState
            else -> PaymentUiState.IdleState
        }
        // IdleState, or any result while no overlay is shown, replaces the current state;
        // otherwise the result stays under the overlay. For example, OverlayState(CompletedState)
        // plus SelectingInstallmentState gives OverlayState(ProcessingState), but an unmatched
        // state yields plain IdleState.
        return if (state == PaymentUiState.IdleState || this !is PaymentUiState.OverlayState) state else PaymentUiState.OverlayState(state)
    }

}
