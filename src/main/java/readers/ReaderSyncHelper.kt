package readers

import app.storage.ReaderDataStore
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.state.CardReaderState.StateBase
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop

/**
 * Brings the manager's listed readers in step with the readers themselves: a reader the manager
 * starts following is connected and asked for its description once it answers. (A reader it stops
 * following is disconnected by its session's ResetAction.)
 */
internal class ReaderSyncHelper private constructor() {

    /** The listeners the readers manager adds after the payment feature's own. */
    fun pendingEvents(eventsLoop: EventsLoop, dataStore: ReaderDataStore): List<ReaderListener> =
        listOf(ConnectionSync(eventsLoop))

    private class ConnectionSync(private val eventsLoop: EventsLoop) : ReaderListener {
        private val followed = mutableMapOf<String, Pair<CommandHandler, Observer<ReaderEvent>>>()

        override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
            onTagLost(tag)
            val observer = Observer<ReaderEvent> { event ->
                // Connected: the reader is asked who it is, which the bonding flow did when pairing.
                if (event is StateBase.Unknown) reader.handle(ClearErrorAction)
            }
            followed[tag] = reader to observer
            reader.state.observe(observer, eventsLoop)
            reader.handle(RetryAction)
        }

        override fun onTagLost(tag: String) {
            followed.remove(tag)?.let { (reader, observer) ->
                reader.state.removeObserver(observer)
            }
        }
    }

    companion object {
        val instance = ReaderSyncHelper()
    }
}
