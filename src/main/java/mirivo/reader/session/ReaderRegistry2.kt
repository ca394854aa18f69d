/*
 * Tracks Mirivo card readers by tag and answers each reader's prompt events by sending the
 * transaction back with a new card entry status. onTagDetected creates a ReaderEntry, stores it in
 * the tag map under the instance lock and then starts it. onTagLost removes the entry and stops
 * it. Each started entry observes its reader's state on the events loop until it is stopped.
 */
package mirivo.reader.session

import app.cardpayment.CardPrompt
import cardreader.CommandHandler
import cardreader.ReaderEvent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import mirivo.reader.session.ReaderPrompt.PromptAction
import mirivo.reader.session.TransactionMessage.PromptStep
import state.observable.Observer
import ui.EventsLoop

class ReaderRegistry2(private val eventsLoop: EventsLoop) : ReaderPrompt {
    /**
     * Guarded by synchronized(this); start and stop are called after the lock is released, so
     * observer registration never runs while holding it.
     */
    private val entries = mutableMapOf<String, ReaderEntry>()

    override fun onTagLost(tag: String) {
        var entry: ReaderEntry? = synchronized(this) { entries.remove(tag) }

        entry?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        // Only Mirivo readers are tracked
        when (model) {
            ReaderModel.MirivoV3, ReaderModel.MirivoTouchV1, ReaderModel.MirivoV2, ReaderModel.MirivoV1 -> {
                val entry: ReaderEntry = synchronized(this) {
                    if (entries.containsKey(tag)) {
                        // A second detection of the same tag without an onTagLost in between
                        // throws and leaves the first entry in place.
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }

                    val entry = ReaderEntry(reader, eventsLoop)

                    entries[tag] = entry

                    entry
                }

                entry.start()
            }
            else -> {}
        }
    }

    class ReaderEntry(private val reader: CommandHandler, private val eventsLoop: EventsLoop) {
        private val stateObserver = object : Observer<ReaderEvent> {
            override fun onChanged(state: ReaderEvent) {
                when (state) {
                    is TransactionPrompt -> this@ReaderEntry.sendPrompt(state)
                }
            }
        }

        fun start() {
            reader.state.observe(stateObserver, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(stateObserver)
        }

        private fun sendPrompt(state: TransactionPrompt) {
            val transaction = state.transaction

            // This when is used as a value, so every PromptStep needs a branch here; for example,
            // UseAnotherCard maps to CardPrompt.TryAnotherCard.
            val newTransaction = when (state.message) {
                PromptStep.InsertCard -> transaction.withCardEntryStatus(CardPrompt.PresentChip)
                PromptStep.UseAnotherCard -> transaction.withCardEntryStatus(CardPrompt.TryAnotherCard)
                PromptStep.OnDeviceCVMRequired -> transaction.withCardEntryStatus(CardPrompt.OnDeviceCVMRequired)
            }

            reader.handle(PromptAction.ContinueTransaction(newTransaction))
        }
    }
}
