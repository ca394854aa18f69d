package asn1

import cardreader.BatteryState
import cardreader.CardReaderInfo
import cardreader.ReaderOperation

/**
 * A paired reader as the readers manager lists it: its [tag] (the key it is stored under), its
 * [info], and whether it is connected.
 */
sealed class CardReaderState {
    abstract val tag: String
    abstract val info: CardReaderInfo

    /** The reader's description; the same as [info]. */
    val reader: CardReaderInfo
        get() = info

    /** Paired but not connected; [forced] when the reader was dropped on purpose, not just lost. */
    class DisconnectedState(
        override val tag: String,
        override val info: CardReaderInfo,
        val forced: Boolean = false,
    ) : CardReaderState() {
        override fun toString(): String = "Disconnected($tag)"
    }

    /** Connected, but the reader sleeps to save its battery. */
    class SleepingState(override val tag: String, override val info: CardReaderInfo) : CardReaderState() {
        override fun toString(): String = "Sleeping($tag)"
    }

    /**
     * Connected: [isActive] while it is the reader payments go to, [isBusy] while it runs a
     * command, [operation] for what it is doing, [updateState] for its firmware update.
     */
    class CardReaderUpdating(
        override val tag: String,
        override val info: CardReaderInfo,
        val batteryState: BatteryState,
        val updateState: UpdateState = UpdateState.Waiting,
        val isActive: Boolean = false,
        val isBusy: Boolean = false,
        val operation: ReaderOperation = ReaderOperation.Idle,
        /** The reader's command handler, when the state comes from its session. */
        val session: cardreader.CommandHandler? = null,
    ) : CardReaderState() {
        /** The update state under the name the update listeners use. */
        val state: UpdateState
            get() = updateState

        override fun toString(): String = "Connected($tag, $updateState)"
    }
}
