/*
 * Turns each reader state emitted by the shared payment view model into a call to one overridable
 * handler, so a subclass overrides only the states it shows. The view model is scoped to the
 * activity, and observation starts in onViewCreated and is tied to the view lifecycle. Reader
 * events from the UI go back through dispatchViewIntent. The class also stores and reads a
 * background value under one bundle key and formats an installment label.
 */
package com.torlatro.sdk.feature.cardreader.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.cardpayment.PaymentConfig
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmount
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState

/**
 * Base fragment that forwards reader transaction states to overridable handlers
 */
abstract class BasePaymentFragment : Fragment() {

    /**
     * Scoped to the host activity, so every payment fragment in that activity shares one instance
     * and one reader session.
     */
    private val viewModel: PaymentViewModel by activityViewModels()

    /**
     * The default -1 means no background, and saveBackground writes whatever a subclass returns
     * here.
     */
    open fun getPreviousBackground() = -1

    /**
     * Each handler is called for the state type of its parameter, following the mapping in
     * dispatchTransactionState, and all of them do nothing by default.
     */
    open fun onDismissed(state: ReaderState.TransactionState) {}

    open fun onClosed(state: ReaderState.AuthorizingStateBase) {}

    open fun onIdle(state: ReaderState.BluetoothDisabledState) {}

    open fun onInitial(state: ReaderState.CancelingState) {}

    open fun onCardPresented(state: ReaderState.ReservingState) {}

    open fun onCardRemoved(state: ReaderState.CardEntryModeState) {}

    open fun onProcessing(state: ReaderState.CompletionState) {}

    open fun onAuthorizing(state: ReaderState.AccessibilityModesState) {}

    open fun onPinRequested(state: ReaderState.LabeledState) {}

    open fun onPinEntered(state: ReaderState.ReaderReadyState) {}

    open fun onRetry() {}

    open fun onSigningRequested(state: ReaderState.ResultState) {}

    open fun onSigned(state: ReaderState.ReaderCheckingState) {}

    open fun onError(state: ReaderState.AppListState) {}

    open fun onVerifying(state: ReaderState.VerifyingState) {}

    open fun onReaderConnected(state: ReaderState.AuthorizingState) {}

    open fun onReaderDisconnected(state: ReaderState.ReaderBusyState) {}

    open fun onReaderUpdate(state: ReaderState.ReaderSettlingState) {}

    open fun onPaymentStarted(state: ReaderState.ReaderUpdatingState) {}

    open fun onPaymentSucceeded(state: ReaderState.RequireSignatureState) {}

    open fun onPaymentPending(state: ReaderState.AccessibilityModeSelectionState) {}

    open fun onTapCard(state: ReaderState.SelectingInstallmentState) {}

    open fun onSwipeCard(state: ReaderState.CompletingState) {}

    open fun onInsertCard(state: ReaderState.ReaderReadingState) {}

    open fun onCardRead(state: ReaderState.PendingState) {}

    open fun onCardReadFailed(state: ReaderState.TippingDecisionState) {}

    open fun onReaderReady(state: ReaderState.PreparingState) {}

    open fun onReaderStatus(state: ReaderState.AppSelectingState) { }

    open fun onReaderConnecting(state: ReaderState.ReaderProcessingState) {}

    open fun onReaderFailed(state: ReaderState.TipCheckState) {}

    /**
     * Stores the subclass's background value under the same key that readPreviousBackground looks
     * up.
     */
    fun saveBackground(outState: Bundle) {
        outState.putInt(ARGUMENT_PREVIOUS_BACKGROUND, getPreviousBackground())
    }

    /**
     * Returns -1 when there are no arguments or the key is absent.
     */
    fun readPreviousBackground() = arguments?.getInt(ARGUMENT_PREVIOUS_BACKGROUND, -1) ?: -1

    /**
     * Cancel goes through the UI reducer instead of straight to the reader. In ProcessingState,
     * BackIntent dispatches CancelEvent and moves to IdleState, while in any other state it never
     * reaches the reader session. All other events go to the reader unchanged.
     */
    fun dispatchViewIntent(viewIntent: ReaderEvent) {
        when (viewIntent) {
            is ReaderEvent.CancelEvent -> viewModel.dispatchIntent(PaymentViewModel.PaymentUiIntent.BackIntent)
            else -> viewModel.submitViewIntent(viewIntent)
        }
    }

    /**
     * Returns null when no installment option is set. Otherwise it shows the count and the
     * per-installment amount: for example, amount 1200 with 3 installments gives "( 3 x ", then
     * the formatted 400, then " )".
     */
    fun formatItemLabel(info: PaymentConfig): String? {
        return info.installmentOption?.let { option ->
            "( ${option.installments} x ${formatAmount(info.currency, info.amount / option.installments)} )"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so a
        // recreated view does not leave a second active observer behind.
        viewModel.transactionState.observe(viewLifecycleOwner, stateObserver)
    }

    /**
     * Initialized when the fragment is constructed, before onViewCreated can run, so it is ready
     * when registered.
     */
    private val stateObserver = Observer { state: ReaderState -> dispatchTransactionState(state) }

    private fun dispatchTransactionState(state: ReaderState) {
        // The first matching branch wins. If one listed state type is a subtype of another, only
        // the earlier handler fires, and states that match no branch are dropped by else.
        when (state) {
            is ReaderState.BluetoothDisabledState -> onIdle(state)
            is ReaderState.LabeledState -> onPinRequested(state)
            is ReaderState.ReaderReadyState -> onPinEntered(state)
            is ReaderState.ReaderBusyState -> onReaderDisconnected(state)
            is ReaderState.AppSelectingState -> onReaderStatus(state)
            is ReaderState.ReaderUpdatingState -> onPaymentStarted(state)
            is ReaderState.ReaderReadingState -> onInsertCard(state)
            is ReaderState.ReaderSettlingState -> onReaderUpdate(state)
            is ReaderState.SelectingInstallmentState -> onTapCard(state)
            is ReaderState.PreparingState -> onReaderReady(state)
            is ReaderState.ReaderCheckingState -> onSigned(state)
            is ReaderState.ReservingState -> onCardPresented(state)
            is ReaderState.ReaderProcessingState -> onReaderConnecting(state)
            is ReaderState.CompletingState -> onSwipeCard(state)
            is ReaderState.AuthorizingState -> onReaderConnected(state)
            is ReaderState.AccessibilityModeSelectionState -> onPaymentPending(state)
            is ReaderState.AccessibilityModesState -> onAuthorizing(state)
            is ReaderState.CardEntryModeState -> onCardRemoved(state)
            is ReaderState.AppListState -> onError(state)
            is ReaderState.VerifyingState -> onVerifying(state)
            is ReaderState.TipCheckState -> onReaderFailed(state)
            is ReaderState.AuthorizingStateBase -> onClosed(state)
            is ReaderState.RequireSignatureState -> onPaymentSucceeded(state)
            is ReaderState.PendingState -> onCardRead(state)
            is ReaderState.TippingDecisionState -> onCardReadFailed(state)
            is ReaderState.TransactionState -> onDismissed(state)
            is ReaderState.CompletionState -> onProcessing(state)
            is ReaderState.ResultState -> onSigningRequested(state)
            is ReaderState.CancelingState -> onInitial(state)
            else -> {}
        }
    }

    companion object {
        /**
         * One key is used both for saving and for reading the background value.
         */
        private const val ARGUMENT_PREVIOUS_BACKGROUND = "com::zalsavel::PaymentFragment::ARGUMENT_PREVIOUS_BACKGROUND"
    }
}
