package app.emv

import cardreader.Command
import cardreader.ReaderEvent
import reader.ReaderInfo

interface UpdateState : ReaderEvent.ReaderInfoUpdateEvent {

    val configuration: ReaderInfo

    interface UpdateFinishedState : UpdateState

    /**
     * results.size counts executed commands. When it equals commands.size, every command has
     * run.
     */
    interface UpdateRunningState : UpdateState {
        val commands: List<Command>
        val results: List<ByteArray>
        val context: String
    }
}
