package readers

import asn1.CardReaderState
import cardreader.CommandHandler
import state.observable.Observable

/**
 * The manager's handle on one paired reader: the reader's commands, and the reader's state as the
 * manager tracks it (disconnected, asleep or connected). The manager observes state while the
 * reader is listed and sends ResetAction once it stops following the reader.
 */
interface ReaderSession {
    val reader: CommandHandler
    val state: Observable<CardReaderState>

    fun dispatch(action: ReaderAction)

    sealed class ReaderAction {
        /**
         * The manager no longer follows this reader (it was forgotten, or the manager stopped).
         */
        object ResetAction : ReaderAction() {
            override fun toString(): String = "Reset"
        }
    }

    companion object
}
