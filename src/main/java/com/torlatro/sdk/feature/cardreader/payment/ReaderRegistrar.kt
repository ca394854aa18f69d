/*
 * Measures how long each card transaction takes on every connected reader and sends the timing to
 * analytics. ReaderRegistrar keeps one ReaderTransactionTracker per reader tag, creating it when
 * the tag is detected and stopping it when the tag is lost. Each tracker observes its reader's
 * events on the events loop: it records a start time and entry mode when a transaction receives
 * its config. Later events for that transaction remove the entry and track a TransactionTiming.
 */
package com.torlatro.sdk.feature.cardreader.payment

import analytics2.AnalyticsTracker
import analytics2.TransactionEntry
import analytics2.TransactionOutcome
import analytics2.TransactionTiming
import app.cardpayment.CardEntryMode
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.Clock
import device.Services
import ui.EventsLoop
import state.observable.Observer

internal class ReaderRegistrar(
    private val analytics: AnalyticsTracker,
    private val eventsLoop: EventsLoop
) : ReaderListener {

    /**
     * Keyed by reader tag; reads and writes happen only inside synchronized(this), while starting
     * and stopping trackers happens after the lock is released.
     */
    private val readerSessions = mutableMapOf<String, ReaderTransactionTracker>()

    override fun onTagLost(tag: String) {
        // Removes the tracker under the lock, then stops observing outside it; a tag that was
        // never registered gives null and nothing happens.
        val readerSession = synchronized(this) { readerSessions.remove(tag) }
        readerSession?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        synchronized(this) {
            // A tag may be registered only once at a time; a second detection without onTagLost in
            // between throws instead of replacing and leaking the earlier tracker.
            if (readerSessions.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            val readerSession = ReaderTransactionTracker(reader, analytics, Services.clock)
            readerSessions[tag] = readerSession
            readerSession
        }.start(eventsLoop)
    }

    class ReaderTransactionTracker(
        private val reader: CommandHandler,
        private val analytics: AnalyticsTracker,
        private val clock: Clock
    ) {

        class PendingTransaction(val startTime: Long, val entryMode: String)

        /**
         * Pending transactions keyed by transaction id string; an entry exists only between a
         * PaymentWithConfig event and the event that ends that transaction.
         */
        private val transactions = mutableMapOf<String, PendingTransaction>()

        private val stateListener: Observer<ReaderEvent> = object : Observer<ReaderEvent> {
            override fun onChanged(state: ReaderEvent) {
                if (state is PaymentStep.PaymentWithConfig) {
                    startTransaction(state)
                } else if (state is PaymentStep.PaymentConfigRecord) {
                    reportAborted(state)
                } else if (state is PaymentStep.PaymentConfigLimit) {
                    finishTransaction(state)
                }
            }
        }

        /**
         * Registers the observer on eventsLoop, so onChanged, and with it every change to
         * transactions, runs through that loop.
         */
        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(stateListener)
        }

        /**
         * Only transactions that were started are reported; an end event whose id has no entry is
         * ignored.
         */
        private fun reportAborted(readerState: PaymentStep.PaymentConfigRecord) {
            val transactionId = readerState.transaction.id.toString()
            transactions.remove(transactionId)?.let {
                analytics.track(
                    TransactionTiming(
                        TransactionEntry.Mode(it.entryMode),
                        it.startTime,
                        clock.getCurrentTimeMillis(),
                        TransactionOutcome.Finished
                    )
                )
            }
        }

        private fun startTransaction(readerState: PaymentStep.PaymentWithConfig) {
            val transactionId = readerState.transaction.id.toString()
            // Repeated PaymentWithConfig events for the same id keep the first start time and
            // entry mode, so the duration is measured from the first one.
            if (!transactions.containsKey(transactionId)) {
                transactions[transactionId] = PendingTransaction(
                    clock.getCurrentTimeMillis(),
                    readerState.transactionConfig.method.entryModeName()
                )
            }
        }

        private fun finishTransaction(readerState: PaymentStep.PaymentConfigLimit) {
            val transactionId = readerState.transaction.id.toString()
            transactions.remove(transactionId)?.let {
                // Server error failures add their error after a space, giving "<code> <error>";
                // every other failure reports only its code.
                val errorDescription = readerState.reason.let { failure ->
                    // A reader failure's string form is its fixed code, e.g. "BackendError".
                    val description = failure.toString()
                    if (failure !is PaymentFailureReason.ServerErrorFailure) {
                        description
                    } else {
                        "$description ${failure.error}"
                    }
                }

                analytics.track(
                    TransactionTiming(
                        TransactionEntry.Mode(it.entryMode),
                        it.startTime,
                        clock.getCurrentTimeMillis(),
                        TransactionOutcome.Failed(errorDescription)
                    )
                )
            }
        }

        /**
         * Maps the card entry mode to the analytics name, for example Contactless becomes
         * "CONTACTLESS_EMV".
         */
        private fun CardEntryMode.entryModeName() = when (this) {
            CardEntryMode.Chip -> "EMV"
            CardEntryMode.Swipe -> "MAGSTRIPE"
            CardEntryMode.Contactless -> "CONTACTLESS_EMV"
        }

    }

}
