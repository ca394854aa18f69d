package app.emv

import cardreader.Command
import cardreader.ReaderEvent
import reader.ReaderInfo

interface SoftwareUpdateState : ReaderEvent.ReaderInfoUpdateEvent {

    val readerState: ReaderInfo

    interface UpdateFinishedState : SoftwareUpdateState

    /**
     * responses.size counts executed commands. When it equals commands.size, every command has
     * run.
     */
    interface UpdateRunningState : SoftwareUpdateState {
        val commands: List<Command>
        val responses: List<ByteArray>
        val context: String
    }
}
