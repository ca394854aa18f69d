/*
 * Turns the Bluetooth adapter state and the readers manager state into a single `BluetoothStatus`,
 * which is exposed through the `BluetoothController` state. `onReadersManagerStateReady` combines
 * both streams, recomputes the status on every change, and writes it into `state` from a coroutine
 * on the events loop. Until that first computed value arrives, `state` reports `Available`.
 */
package readers

import app.logging3.Logger
import bluetooth.BluetoothManager
import bluetooth.BluetoothManager2.BluetoothState
import cardreader.BluetoothController
import cardreader.BluetoothController.BluetoothStatus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import asn1.CardReaderState
import readers.ReadersManager.ManagerState
import state.observable.MutableState
import state.observable.asFlow
import ui.EventsLoop

class ReaderConnectionAvailabilityChecker(
    eventsLoop: EventsLoop,
    private val bluetooth: BluetoothManager,
) : BluetoothController, CoroutineScope {
    private val logger = Logger.get("ReaderConnectionAvailabilityChecker")

    /**
     * Uses the events loop dispatcher with a `SupervisorJob`, so a failing child coroutine does
     * not cancel the other collectors launched in this scope.
     */
    override val coroutineContext: CoroutineContext = eventsLoop.context + SupervisorJob()

    override val state: MutableState<BluetoothStatus> = MutableState.create(BluetoothStatus.Available)

    /**
     * Each call launches one more collector into this scope, and no handle is returned for
     * cancelling it.
     */
    fun onReadersManagerStateReady(readersManagerStateFlow: Flow<ManagerState>) {
        // `combine` emits only after both flows have produced a value, then again whenever either
        // one changes.
        combine(
            bluetooth.state.asFlow(), readersManagerStateFlow
        ) { bluetoothState, readersManagerState ->
            val readers = when (readersManagerState) {
                is ManagerState.HasReadersState -> readersManagerState.readers
                else -> null
            }
            // Any state other than `HasReadersState` gives null readers, so this is false; it is
            // also false for an empty reader list.
            val readerIsFailingToConnectWithTgz =
                readers?.any { it is CardReaderState.CardReaderUpdating } ?: false
            // Only the denied and disabled states count as bluetooth being unavailable
            val bluetoothEnabled = when (bluetoothState) {
                is BluetoothState.DeniedState, is BluetoothState.DisabledState -> false
                else -> true
            }

            when {
                // With `DisabledState` and no reader in `CardReaderUpdating`, the result is
                // `BluetoothDisabled`. With `DisabledState` and one reader updating, the result is
                // `Available`.
                readerIsFailingToConnectWithTgz || bluetoothEnabled -> BluetoothStatus.Available
                else -> BluetoothStatus.BluetoothDisabled
            }
        }.onEach { bluetoothStatus ->
            logger.d("Updating state: $bluetoothStatus")
            // Replaces the previous status outright, because each emission is a full recomputation
            // from the latest pair of states.
            state.update { bluetoothStatus }
        }.launchIn(this)
    }
}
