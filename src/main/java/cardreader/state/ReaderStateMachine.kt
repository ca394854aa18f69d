package cardreader.state

import app.reader.transport.BluetoothTransport
import bluetooth.ScanSession
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.protocol.Packet
import state.observable.Observable
import readers.readers
import ui.EventsLoop

/**
 * The driver of a Mirivo V2 reader: its messages go over the reader's transport (bluetooth, or a
 * dock or USB link the transport prefers), which the pairing factory builds for the reader's
 * address. The reader's colour is known from pairing, so the device info does not override it.
 */
internal open class ReaderStateMachine(
    private val connection: ScanSession,
    name: String,
    color: ReaderColor,
    private val userConfigState: Observable<UserConfig?>,
    private val transport: BluetoothTransport,
    model: ReaderModel = ReaderModel.MirivoV2,
) : ReaderDriver(name, model, color, EventsLoop.readers) {

    override fun open(onOpened: () -> Unit, onClosed: () -> Unit) {
        logger.debug("Connecting to ${connection.address}")
        transport.connectAndObserve(
            bluetoothAction = {},
            onConnected = onOpened,
            onDisconnected = onClosed,
            onEvent = { event -> logger.debug("Event $event") },
            // The transport moves to the better link by itself; the reader stays connected.
            onHigherPriorityTransportFound = { logger.debug("Higher priority transport found") },
            isUpdatingReader = false,
        )
    }

    override fun exchange(message: Packet, onAnswer: (Packet) -> Unit, onFailure: () -> Unit) =
        transport.sendCommand(
            command = message,
            hasResponse = true,
            bluetoothAction = {},
            onSuccess = onAnswer,
            onFailure = onFailure,
            onTimeout = onFailure,
        )

    override fun close(onClosed: () -> Unit) = transport.disconnect(onDisconnected = onClosed)
}
