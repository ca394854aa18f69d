/*
 * Keeps one session per detected reader tag and turns each reader's payment step events into
 * display commands sent back to that reader. onTagDetected creates and registers a session under
 * the registry lock, then starts it outside the lock by registering its observer with the events
 * loop; onTagLost removes the session and stops it. Each session dispatches on step type: started
 * transaction, card inserted, card removed, and a remove-card prompt checked two seconds later.
 * The sessions map is guarded by synchronized(this), while each session's stopped flag is volatile
 * because delayed tasks read it.
 */
package app.cardpayment

import cardreader.CardPresence
import cardreader.CommandHandler
import cardreader.ReaderListener
import cardreader.ReaderMessage
import cardreader.Translations
import com.torlatro.sdk.feature.cardreader.payment.CardPresentStep as CardInsertedState
import com.torlatro.sdk.feature.cardreader.payment.RemoveCardMessageStep as CardRemovalPromptState
import com.torlatro.sdk.feature.cardreader.payment.CardRemovedStep as CardRemovedState
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep.PaymentCompleted
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class ReaderRegistry2 (private val translations: Translations, private val eventsLoop: EventsLoop): ReaderListener {
    /**
     * LinkedHashMap keeps tags in detection order; every access goes through synchronized(this).
     */
    private val sessions = LinkedHashMap<String, ReaderSession>()

    /**
     * Removes under the lock but stops outside it; an unknown tag yields null, so nothing is
     * stopped and Unit is returned.
     */
    override fun onTagLost(tag: String) = synchronized(this) { sessions.remove(tag) }?.stop() ?: Unit

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        val session = synchronized(this) {
            // Detecting the same tag twice without an onTagLost in between throws AssertionError
            // and leaves the existing session in place.
            if (sessions.containsKey(tag))
                throw AssertionError("Reader with tag '$tag' already registered")
            return@synchronized ReaderSession(
                tag,
                reader,
                translations,
                eventsLoop
            ).also { sessions[tag] = it }
        }
        // Runs after the lock is released, so observer registration never holds the registry lock.
        session.start(eventsLoop)
    }


    /**
     * Listener for one reader; it keeps no transaction state and reads everything it needs from
     * each event.
     */
    private class ReaderSession(
        tag: String,
        private val reader: CommandHandler,
        private val translations: Translations,
        private val eventsLoop: EventsLoop
    ) {

        /**
         * Key built from the tag, so each reader schedules its prompt under its own name.
         */
        private val removeCardMessageKey = Strings.concat("remove_card_message_", tag)
        /**
         * Written by stop() and read by the delayed task in scheduleCardRemovalPrompt; volatile
         * makes the write visible to that task.
         */
        @Volatile
        private var stopped = false
        private val stateListener = object : Observer<cardreader.ReaderEvent> {
            override fun onChanged(state: cardreader.ReaderEvent) {
                // The first matching branch wins, so a state that is also another type is handled
                // as the removal prompt first; unlisted events are ignored.
                when (state) {
                    is CardRemovalPromptState -> scheduleCardRemovalPrompt(state)
                    is TransactionStartedState -> handleStarted(state)
                    is CardInsertedState -> handleCardInserted(state)
                    is CardRemovedState -> handleCardRemoved(state)
                    else -> {}
                }
            }
        }

        private fun handleStarted(state: TransactionStartedState) {
            // A started state that is also PaymentCompleted is skipped, so it sends neither a chip
            // request nor a decline.
            if (state is PaymentCompleted) return
            // Only chip mode asks the reader to request chip insertion; every other entry mode,
            // contactless included, is sent TransactionDeclined.
            if (state.transactionConfig.method == CardEntryMode.Chip) {
                reader.handle(DisplayCommand.ChipInsertRequest(state.transaction.id))
            } else {
                reader.handle(DisplayCommand.TransactionDeclined(state.transaction.id))
            }
        }

        private fun handleCardInserted(state: CardInsertedState) {
            val cardPresence = state.stats.getCardPresence()
            // Only a card still inserted gets the translated remove-card message with
            // ApprovedRemoveCard; any other presence is answered with TransactionDeclined.
            if (cardPresence == CardPresence.CardInserted) {
                val helperMessage =
                    translations.translate(Translations.TranslationSource.Account, ErrorMessages.RemoveCard)
                reader.handle(
                    DisplayCommand.DisplayMessage(
                        state.transaction.id,
                        helperMessage,
                        ReaderMessage.ApprovedRemoveCard
                    )
                )
            } else {
                reader.handle(DisplayCommand.TransactionDeclined(state.transaction.id))
            }
        }

        private fun handleCardRemoved(state: CardRemovedState) {
            val cardPresence = state.stats.getCardPresence()
            // Declines only when the card is no longer inserted; if it still is, nothing is sent.
            if (cardPresence != CardPresence.CardInserted) {
                reader.handle(DisplayCommand.TransactionDeclined(state.transaction.id))
            }
        }

        private fun scheduleCardRemovalPrompt(state: CardRemovalPromptState) {
            // Waits two seconds, so card presence is read when the task runs rather than when the
            // event arrived.
            eventsLoop.schedule(removeCardMessageKey, 2, TimeUnit.SECONDS) {
                // A task scheduled before stop() returns without sending anything once the session
                // is stopped.
                if (stopped) return@schedule
                // Same rule as handleCardInserted: an absent card gets a decline, an inserted card
                // the remove-card message.
                val cardPresence = state.stats.getCardPresence()
                if (cardPresence != CardPresence.CardInserted) {
                    reader.handle(DisplayCommand.TransactionDeclined(state.transaction.id))
                } else {
                    val helperMessage = translations.translate(Translations.TranslationSource.Account, ErrorMessages.RemoveCard)
                    reader.handle(
                        DisplayCommand.DisplayMessage(
                            state.transaction.id,
                            helperMessage,
                            ReaderMessage.ApprovedRemoveCard
                        )
                    )
                }
            }
        }

        /**
         * The parameter shadows the field, but onTagDetected passes the same loop it gave the
         * constructor.
         */
        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
        }

        fun stop() {
            // The flag is set before the observer is removed, so an already scheduled prompt is
            // suppressed even if it fires during removal.
            stopped = true
            reader.state.removeObserver(stateListener)
        }
    }

}
