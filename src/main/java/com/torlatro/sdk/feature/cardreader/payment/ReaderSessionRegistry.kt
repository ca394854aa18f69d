/*
 * Keeps one session per detected reader tag that ends the reader's display after a payment. Each
 * session observes the reader's state on the events loop. A config record cancels the gratuity,
 * aborts at once, or shows an approved message. A completed transaction state schedules a delayed
 * abort under a per-tag task name, and a disconnect or a new payment start cancels that pending
 * abort. Sessions are registered under the registry's lock in onTagDetected and removed and
 * unsubscribed in onTagLost.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.CardEntryMode
import app.cardpayment.ErrorMessages
import app.cardpayment.Strings
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.ReaderMessage
import cardreader.Translations
import cardreader.Translations.TranslationSource
import com.torlatro.sdk.feature.cardreader.payment.CardReaderCommand.AbortCommand
import com.torlatro.sdk.feature.cardreader.payment.CardReaderCommand.ShowMessageCommand
import com.torlatro.sdk.feature.cardreader.payment.GratuityManagerCommand.CancelGratuity
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop
import java.util.concurrent.TimeUnit

class ReaderSessionRegistry(
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
) : ReaderListener {
    private class ReaderSession(
        tag: String,
        private val readerModel: ReaderModel,
        private val reader: CommandHandler,
        private val translations: Translations,
        private val eventsLoop: EventsLoop,
    ) {
        /**
         * Names the delayed abort task per tag, so scheduling and cancelling for this reader share
         * one name without touching other readers' tasks.
         */
        private val completionTag = Strings.concat("completed_message_", tag)
        private val stateObserver = object : Observer<ReaderEvent> {
            override fun onChanged(state: ReaderEvent) {
                // Only the first matching branch runs. A disconnect or a new payment cancels the
                // pending delayed abort, so it does not fire into the next payment or at a
                // disconnected reader.
                if (state is ReaderEvent.ReaderDisconnectedEvent || state is ReaderEvent.PaymentStartedEvent)
                    cancelCompletionTask()
                else if (state is PaymentStep.PaymentConfigRecord) processResult(state)
                else if (state is PaymentStep.TransactionCompletedState) scheduleTimeout(state)
            }
        }

        private fun cancelCompletionTask() {
            eventsLoop.cancel(completionTag)
        }

        // Aborts the transaction on the reader after a model-specific delay
        private fun scheduleTimeout(state: PaymentStep.TransactionCompletedState) {
            // For example, 2500 ms for MirivoTouchV1, 2000 ms for MirivoV3 and 1500 ms for every
            // other model.
            val delay = when (readerModel) {
                ReaderModel.MirivoTouchV1 -> 2500L
                ReaderModel.MirivoV3 -> 2000L
                else -> 1500L
            }
            // Reusing completionTag lets cancelCompletionTask stop this abort before the delay
            // ends.
            eventsLoop.schedule(completionTag, delay, TimeUnit.MILLISECONDS) { reader.handle(AbortCommand(state.transaction.id)) }
        }

        private fun processResult(state: PaymentStep.PaymentConfigRecord) {
            // A cancelled gratuity takes priority: the reader gets CancelGratuity with a
            // cancellation reason, and neither the abort nor the approved message is sent.
            if (state.transaction.gratuity is PaymentTransaction.Cancelled) {
                reader.handle(CancelGratuity(state.transaction.id, FailureReason.CancelledFailure(translations)))
                return
            }

            // Non-contactless entries on any model but MirivoTouchV1 are aborted at once.
            // Contactless entries, and all entries on MirivoTouchV1, show the translated approved
            // message.
            if (state.transactionConfig.method != CardEntryMode.Contactless && readerModel != ReaderModel.MirivoTouchV1)
                reader.handle(AbortCommand(state.transaction.id))
            else {
                // Translates from the Account source, whereas PaymentFailureReason translates from
                // Device.
                val message = translations.translate(TranslationSource.Account, ErrorMessages.approved)
                reader.handle(ShowMessageCommand(state.transaction.id, message, ReaderMessage.Approved))
            }
        }

        fun subscribe() {
            reader.state.observe(stateObserver, eventsLoop)
        }

        fun unsubscribe() {
            reader.state.removeObserver(stateObserver)
        }
    }

    /**
     * Keyed by reader tag and accessed only inside synchronized(this). A tag can be registered
     * once until it is lost.
     */
    private val sessions = mutableMapOf<String, ReaderSession>()

    /**
     * The duplicate check and the insertion run together under the lock; subscription follows
     * outside it. A repeated tag throws AssertionError without replacing the existing session.
     */
    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        val session = synchronized(this) {
            if (sessions.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderSession(tag, model, reader, translations, eventsLoop)
                .also { sessions[tag] = it }
        }
        session.subscribe()
    }

    /**
     * A tag with no session makes remove return null, so ?. skips unsubscribing.
     */
    override fun onTagLost(tag: String) {
        synchronized(this) {
            sessions.remove(tag)
        }?.unsubscribe()
    }
}
