package readers

import app.cardpayment.ReaderSnapshot
import asn1.CardReaderState
import cardreader.BatteryState
import cardreader.ReaderOperation
import com.torlatro.sdk.feature.cardreader.payment.ReadersProviderHolder
import com.torlatro.sdk.feature.cardreader.payment.ReadersProviderHolder.ReadersState
import readers.ReadersManager.ManagerState
import readers.pairing.V3ReaderBetaFlagManager
import state.observable.MutableState

/**
 * Offers the paired readers to payments. The readers manager hands over each of its states; only
 * a manager with readers gives readers, and only those whose model the user may use.
 */
interface CardReaderController : ReadersProviderHolder {

    fun onState(state: ManagerState)

    class Factory internal constructor() {
        fun create(modelPicker: V3ReaderBetaFlagManager): CardReaderController =
            DefaultCardReaderController(modelPicker)
    }

    companion object {
        val factory = Factory()
    }
}

internal class DefaultCardReaderController(
    private val modelPicker: V3ReaderBetaFlagManager,
) : CardReaderController {

    override val state: MutableState<ReadersState> = MutableState.create(ReadersState.Idle)

    /**
     * A manager without readers gives Empty; one still loading, paused or without a user gives
     * Idle. A listed reader is offered with the command handler of its session.
     */
    override fun onState(state: ManagerState) {
        val readers = when (state) {
            is ManagerState.HasReadersState -> {
                val allowed = modelPicker.pickModels(state.user, state.readers.map { it.info.model })
                state.readers
                    .filter { it.info.model in allowed }
                    .mapNotNull { reader -> state.observers[reader.tag]?.let { snapshotOf(reader, it) } }
                    .let { if (it.isEmpty()) ReadersState.Empty else ReadersState.Readers(it) }
            }

            is ManagerState.EmptyState -> ReadersState.Empty
            else -> ReadersState.Idle
        }
        this.state.update { readers }
    }

    /**
     * Only a connected reader reports its battery; a disconnected or sleeping one gives Unknown.
     * A reader is online once its driver is Ready, not while it is still being configured.
     */
    private fun snapshotOf(reader: CardReaderState, session: ReaderSession): ReaderSnapshot {
        val connected = reader as? CardReaderState.CardReaderUpdating
        return ReaderSnapshot(
            reader.tag,
            reader.info,
            connected?.batteryState ?: BatteryState.Unknown,
            connected?.operation == ReaderOperation.Ready,
            session.reader
        )
    }
}
