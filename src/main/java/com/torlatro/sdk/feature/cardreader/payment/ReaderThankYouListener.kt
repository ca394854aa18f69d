/*
 * Keeps one ReaderSession per reader tag and ends each payment on that reader with a thank-you.
 * The sessions map is guarded by synchronized(this). Session start and stop run outside the lock.
 * Each session observes the reader's state on eventsLoop. A PaymentBaseStep shows the thank-you
 * prompt, a PaymentCallbacks state schedules Finished two seconds later, and a disconnect or new
 * payment cancels that pending finish.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ErrorMessages
import app.cardpayment.PaymentCallbacks
import app.cardpayment.Strings
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.ReaderMessage
import cardreader.Translations
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import java.util.concurrent.TimeUnit
import state.observable.Observer
import ui.EventsLoop

/**
 * Shows a thank-you message on each registered reader after a payment and then finishes it.
 */
class ReaderThankYouListener(
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
) : ReaderListener {
    private val sessions = mutableMapOf<String, ReaderSession>()

    /**
     * An unknown tag removes nothing, and stop is skipped.
     */
    override fun onTagLost(tag: String) {
        val session = synchronized(this) {
            sessions.remove(tag)
        }

        session?.stop()
    }

    /**
     * Registering a tag twice throws AssertionError before any session is created, so the first
     * session keeps running.
     */
    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        val session = synchronized(this) {
            if (sessions.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderSession(tag, reader, translations, eventsLoop).also { sessions[tag] = it }
        }

        session.start()
    }

    private class ReaderSession(
        tag: String,
        private val reader: CommandHandler,
        private val translations: Translations,
        private val eventsLoop: EventsLoop,
    ) {
        /**
         * Used as the eventsLoop task id, so a cancel on one reader only drops that reader's
         * pending finish.
         */
        private val thankYouMessage = Strings.concat("thankyou_message_", tag)

        private val observer = object : Observer<ReaderEvent> {
            override fun onChanged(state: ReaderEvent) {
                // Branches are checked in order, so a state that matches several of them takes
                // only the first.
                when {
                    state is ReaderEvent.ReaderDisconnectedEvent || state is ReaderEvent.PaymentStartedEvent -> {
                        cancelThankYou()
                    }

                    state is PaymentBaseStep -> {
                        sendThankYou(state)
                    }

                    state is PaymentCallbacks -> {
                        scheduleFinish(state)
                    }
                }
            }
        }

        fun start() {
            reader.state.observe(observer, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(observer)
        }

        private fun sendThankYou(state: PaymentBaseStep) {
            // MirivoV3 gets no thank-you message; the payment is finished immediately.
            if (state.info.model == ReaderModel.MirivoV3) {
                reader.handle(com.torlatro.sdk.feature.cardreader.payment.ReaderEvent.Finished(state.transaction.id))
                return
            }

            val thankYoyMessage = translations.translate(
                source = Translations.TranslationSource.Account,
                id = ErrorMessages.ThankYou,
            )

            reader.handle(
                ReaderMessageCommand.ShowMessage(
                    transactionId = state.transaction.id,
                    message = thankYoyMessage,
                    readerPrompt = ReaderMessage.ThankYou,
                ),
            )
        }

        private fun cancelThankYou() {
            eventsLoop.cancel(thankYouMessage)
        }

        /**
         * Finished is sent for the transaction after a two-second delay, unless cancelThankYou
         * runs first with the same id.
         */
        private fun scheduleFinish(callbacks: PaymentCallbacks) {
            eventsLoop.schedule(
                thankYouMessage,
                2,
                TimeUnit.SECONDS,
            ) { reader.handle(com.torlatro.sdk.feature.cardreader.payment.ReaderEvent.Finished(callbacks.transaction.id)) }
        }
    }
}
