/*
 * Keeps one ReaderSubscription per reader tag, created when the tag is detected and dropped when
 * it is lost. Each subscription observes its reader's state and reacts to it. An error state may
 * schedule a Finished event two seconds later. A disconnect or a payment start cancels that
 * pending event. A configuration-limit step makes the reader show a translated cancellation
 * message.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ErrorListener
import app.cardpayment.ErrorMessages
import app.cardpayment.Strings
import app.device.DeviceInfo
import cardreader.CommandHandler
import cardreader.ReaderListener
import cardreader.ReaderMessage
import cardreader.ReaderEvent as ReaderState
import cardreader.Translations
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class ReaderRegistry(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderListener {

    /**
     * Maps each tag to its subscription. Every access happens under synchronized(this), which both
     * listener callbacks share.
     */
    private val subscriptions = linkedMapOf<String, ReaderSubscription>()

    /**
     * The entry is removed under the lock, but unsubscribe runs after the lock is released. An
     * unknown tag yields null, and nothing happens.
     */
    override fun onTagLost(tag: String) {
        synchronized(this) {
            subscriptions.remove(tag)
        }.also {
            it?.unsubscribe()
        }
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {

        val subscription: ReaderSubscription
        synchronized(this) {
            // Detecting a tag that is still registered throws AssertionError inside the lock. The
            // map and the existing subscription stay unchanged, so onTagLost must come first.
            if (subscriptions.containsKey(tag))
                throw AssertionError("Reader with tag '$tag' already registered")

            subscription =
                ReaderSubscription(
                    tag,
                    reader,
                    translations,
                    eventsLoop
                )
                    .also { subscriptions[tag] = it }
        }
        // Runs outside the lock. The entry is already in the map, so a concurrent onTagLost can
        // find and unsubscribe it.
        subscription.subscribe()
    }

    class ReaderSubscription(
        tag: String,
        private val reader: CommandHandler,
        private val translations: Translations,
        private val eventsLoop: EventsLoop
    ) {
        /**
         * The same value is passed to eventsLoop.schedule and eventsLoop.cancel, which pairs a
         * pending finish with its removal. It is derived from the tag, so there is one per
         * subscription.
         */
        private val cancelMessage =
            Strings.concat("payment_canceled_message_", tag)

        private val listener =
            object : Observer<ReaderState> {
                override fun onChanged(state: ReaderState) {
                    // The when has no else branch, so any other state is ignored. Branches are
                    // tried in order and only the first match runs, so a state that is both a
                    // PaymentConfigLimit and an ErrorListener only gets the cancel message.
                    when (state) {
                        is ReaderState.ReaderDisconnectedEvent,
                        is ReaderState.PaymentStartedEvent -> removeNotification()
                        is PaymentStep.PaymentConfigLimit -> sendCancelMessage(state)
                        is ErrorListener -> onCancelState(state)
                    }
                }

            }

        // Finishes the transaction after a delay unless the scheduled message is cancelled first.
        private fun scheduleCancel(transactionId: UUID) {
            eventsLoop.schedule(cancelMessage, 2, TimeUnit.SECONDS) {
                val cancelEvent = ReaderEvent.Finished(transactionId)
                reader.handle(cancelEvent)
            }
        }

        private fun sendCancelMessage(
            state: PaymentStep.PaymentConfigLimit
        ) {
            val message = translations.translate(
                Translations.TranslationSource.Account,
                ErrorMessages.PAYMENT_CANCELLED
            )

            reader.handle(
                CardReaderCommand.ShowMessageCommand(
                    state.transaction.id,
                    message,
                    ReaderMessage.PaymentCancelled
                )
            )
        }

        private fun removeNotification() {
            eventsLoop.cancel(cancelMessage)
        }

        /**
         * With device cancel support, every error state schedules the finish. Without it, only a
         * TimedOutFailure does.
         */
        private fun onCancelState(state: ErrorListener) {
            if (DeviceInfo.isCancelSupported) {
                scheduleCancel(state.transaction.id)
            } else if (state.failure is FailureReason.TimedOutFailure) {
                scheduleCancel(state.transaction.id)
            }
        }

        fun subscribe() {
            reader.state.observe(listener, eventsLoop)
        }

        fun unsubscribe() {
            reader.state.removeObserver(listener)
        }
    }
}
