/*
 * Tracks card readers by tag and reports payments whose card was not presented. onTagDetected
 * registers a new reporter and starts it observing the reader's state on the events loop, and
 * onTagLost removes that reporter and stops it. Each reporter folds payment-with-amount events
 * into an idle or not-presented state, and its mutate callback tracks an AbortedPayment analytics
 * event on the change into not-presented.
 */
package com.torlatro.sdk.feature.cardreader.payment

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import app.cardpayment.PaymentConfig
import cardreader.CardPresence
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import json.JsonObject2
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

internal class CardReaderRegistry(
    private val analytics: AnalyticsTracker,
    private val eventsLoop: EventsLoop
) : ReaderListener {
    /**
     * Holds one reporter per reader tag; every read and write of the map happens inside
     * synchronized(this).
     */
    private val readers = linkedMapOf<String, ReaderTransactionPinEntranceAnalyticsReporter>()

    override fun onTagLost(tag: String) {
        // The entry is removed under the lock but stopped after the lock is released; an unknown
        // tag gives null, so nothing is stopped.
        synchronized(this) {
            readers.remove(tag)
        }?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        synchronized(this) {
            // A second detection for a registered tag throws instead of replacing the running
            // reporter, and the map stays unchanged.
            if (tag in readers) throw AssertionError("Reader with tag '$tag' already registered")

            // The reporter is stored before it starts, and start runs outside the lock, so
            // observer registration never holds the registry lock.
            ReaderTransactionPinEntranceAnalyticsReporter(reader, analytics).also {
                readers[tag] = it
            }
        }.start(eventsLoop)
    }

    sealed class ReaderTransactionState {
        object IdleState : ReaderTransactionState()
        class NotPresentedState(val transaction: PaymentConfig) : ReaderTransactionState()
    }

    internal class ReaderTransactionPinEntranceAnalyticsReporter(
        private val reader: CommandHandler,
        private val analytics: AnalyticsTracker
    ) {
        /**
         * Any card presence other than NotPresented returns the state to IdleState, so a later
         * aborted payment on the same reader is reported again.
         */
        private val state =
            MutableState.create<ReaderTransactionState>(
                ReaderTransactionState.IdleState,
                ::mutate
            )

        /**
         * Only PaymentStep.PaymentWithAmount events go through reduce; any other reader event
         * returns the current state unchanged.
         */
        private val stateListener =
            Observer<ReaderEvent> { event ->
                state.update { viewState ->
                    when (event) {
                        is PaymentStep.PaymentWithAmount -> reduce(event, viewState)
                        else -> viewState
                    }
                }
            }

        private fun reportAbortedPayment(payload: JsonObject2) =
            analytics.track(
                AnalyticsEvent2(
                    "Payments",
                    "Card",
                    "Background",
                    "AbortedPayment",
                    payload
                )
            )

        internal fun mutate(
            old: ReaderTransactionState,
            current: ReaderTransactionState
        ) {
            // Reported only on entering NotPresentedState. A later NotPresentedState, even with
            // another transaction, is reported only after another card presence reset it to idle.
            if (old !is ReaderTransactionState.NotPresentedState && current is ReaderTransactionState.NotPresentedState) {
                // The session id is sent as a string, the reference id may be null, and the reason
                // and version are fixed strings.
                val paymentMetadata = JsonObject2()
                paymentMetadata.putString("paymentSessionId", current.transaction.id.toString())
                paymentMetadata.put("reference", current.transaction.reference?.id)
                paymentMetadata.putLong("amount", current.transaction.amount)
                paymentMetadata.putString("reason", "CardNotPresent")
                paymentMetadata.putString("sdkVersionV2", "2.24.2")
                reportAbortedPayment(paymentMetadata)
            }
        }

        internal fun reduce(
            event: PaymentStep.PaymentWithAmount,
            state: ReaderTransactionState
        ): ReaderTransactionState {
            // Any other card presence returns the state to idle.
            return when (event.stats.getCardPresence()) {
                CardPresence.NotPresented -> ReaderTransactionState.NotPresentedState(event.transaction)
                else -> ReaderTransactionState.IdleState
            }
        }

        /**
         * start and stop must be called on the same reporter, because stop removes the exact
         * listener instance that start registered on the reader's state.
         */
        fun start(eventsLoop: EventsLoop) = this.reader.state.observe(stateListener, eventsLoop)

        fun stop() = this.reader.state.removeObserver(stateListener)
    }
}
