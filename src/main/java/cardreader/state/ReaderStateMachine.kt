package cardreader.state

import app.reader.transport.BluetoothTransport
import app.storage.CipherWrapper
import bluetooth.ScanSession
import cardreader.ReaderEvent
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.protocol.Packet
import readers.readers
import state.observable.Observable
import ui.EventsLoop

/**
 * The driver of a Mirivo V2 reader. Its messages go over the reader's transport when that finds a
 * USB or dock link, else over the reader's own bluetooth link on [connection]. The reader wants
 * its key (or a pairing) once connected. Its colour is known from pairing, so the device info does
 * not override it.
 */
internal open class ReaderStateMachine(
    private val connection: ScanSession,
    name: String,
    color: ReaderColor,
    private val userConfigState: Observable<UserConfig?>,
    private val transport: BluetoothTransport,
    model: ReaderModel = ReaderModel.MirivoV2,
    eventsLoop: EventsLoop = EventsLoop.readers,
    private val bluetooth: BluetoothLink = BluetoothLink.v2(name, connection, eventsLoop),
) : ReaderDriver(name, model, color, eventsLoop) {

    /** Whether the open link is the bluetooth one; set when the transport hands over to it. */
    @Volatile
    private var overBluetooth = false

    /**
     * Whether the link dropped by itself: the transport then still counts as connected and refuses
     * to connect again until it is disconnected.
     */
    @Volatile
    private var linkDropped = false

    override val connectedState: ReaderEvent
        get() = CardReaderState.StateBase.Unauthorized

    override fun open(onOpened: () -> Unit, onClosed: () -> Unit) {
        logger.debug("Connecting to ${connection.address}")
        overBluetooth = false
        if (linkDropped) {
            linkDropped = false
            transport.disconnect()
        }
        val onDropped = {
            linkDropped = true
            onClosed()
        }
        transport.connectAndObserve(
            bluetoothAction = {
                overBluetooth = true
                bluetooth.open(onOpened, ::asleep, ::notified, onDropped)
            },
            onConnected = onOpened,
            onDisconnected = onDropped,
            onEvent = { event ->
                logger.debug("Event $event")
                notified(event)
            },
            // The transport moves to the better link by itself; the reader stays connected.
            onHigherPriorityTransportFound = { logger.debug("Higher priority transport found") },
            isUpdatingReader = false,
        )
    }

    override fun exchange(message: Packet, onAnswer: (Packet) -> Unit, onFailure: () -> Unit) =
        if (overBluetooth) {
            bluetooth.exchange(message, onAnswer, onFailure)
        } else {
            transport.sendCommand(
                command = message,
                hasResponse = true,
                bluetoothAction = onFailure,
                onSuccess = onAnswer,
                onFailure = onFailure,
                onTimeout = onFailure,
            )
        }

    override fun encrypt(encryption: CipherWrapper) =
        transport.connect(encryption, bluetoothAction = { bluetooth.encrypt(encryption) })

    override fun wakeUp(data: ByteArray) = bluetooth.wakeUp(data)

    /** The transport closes its own link, or hands the closing to the bluetooth link it has none. */
    override fun close(onClosed: () -> Unit) {
        linkDropped = false
        transport.disconnect(bluetoothAction = { bluetooth.close(onClosed) }, onDisconnected = onClosed)
    }
}
