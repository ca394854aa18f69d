/*
 * Tracks MirivoV2 readers by tag and sends each one an Idle command whenever its state reports
 * DeepSleep. Detection creates a listener and subscribes it on the events loop, and losing the tag
 * unsubscribes it. The tag map is guarded by the registry's own lock.
 */
package cardreader.state

import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop

class ReaderRegistry(private val eventsLoop: EventsLoop) : ReaderListener {
    private val readersByTag = LinkedHashMap<String, MirivoV2StateListener>()

    /**
     * Removal happens under the lock and unsubscribing after it; a tag that was never registered
     * is ignored.
     */
    override fun onTagLost(tag: String) {
        synchronized(this) {
            readersByTag.remove(tag)
        }?.unsubscribe()
    }

    /**
     * Only MirivoV2 readers are tracked; other models are ignored.
     */
    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        when (model) {
            ReaderModel.MirivoV2 -> {
                synchronized(this) {
                    if (readersByTag.containsKey(tag)) {
                        // A tag detected twice without being lost throws instead of attaching a
                        // second listener.
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    MirivoV2StateListener(reader).also { readersByTag[tag] = it }
                }.subscribe(eventsLoop)
            }
            else -> return
        }
    }

    class MirivoV2StateListener(
        private val reader: CommandHandler
    ) : Observer<ReaderEvent> {
        private fun sendDefaultCommand() {
            // Sent on every DeepSleep event, with no check on whether Idle was already sent.
            reader.handle(Idle)
        }

        override fun onChanged(state: ReaderEvent) {
            when (state) {
                is CardReaderState.StateBase.DeepSleep -> sendDefaultCommand()
                else -> Unit
            }
        }

        fun subscribe(eventsLoop: EventsLoop) {
            reader.state.observe(this, eventsLoop)
        }

        fun unsubscribe() {
            reader.state.removeObserver(this)
        }
    }
}
