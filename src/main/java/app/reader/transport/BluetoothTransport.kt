/*
 * Declares a callback-driven Bluetooth transport. Callers connect with an optional cipher, send
 * packets and hear the outcome through success, failure or timeout callbacks, then disconnect.
 * connectAndObserve instead keeps a session open and pushes incoming packets and connection
 * changes. The factory builds MirivoTransportNavigator instances on the IO dispatcher.
 */
package app.reader.transport

import app.reader.connection.ConnectionType
import app.reader.transport2.ReaderTransportUtil
import app.storage.CipherWrapper
import bluetooth.ScanSession
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import device.protocol.Packet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow

interface BluetoothTransport {
    val transportType: ConnectionType?
    val transportTypeFlow: StateFlow<ConnectionType?>
    fun connect(
        encryption: CipherWrapper?,
        bluetoothAction: () -> Unit,
    )

    fun sendCommand(
        command: Packet,
        hasResponse: Boolean,
        bluetoothAction: () -> Unit,
        onSuccess: (response: Packet) -> Unit,
        onFailure: () -> Unit,
        onTimeout: () -> Unit
    )

    /**
     * Both callbacks default to no-ops, so disconnect() may be called with no arguments.
     */
    fun disconnect(
        bluetoothAction: () -> Unit = {},
        onDisconnected: () -> Unit = {},
    )

    fun connectAndObserve(
        bluetoothAction: () -> Unit,
        onConnected: () -> Unit,
        onDisconnected: () -> Unit,
        onEvent: (Packet) -> Unit,
        onHigherPriorityTransportFound: () -> Unit,
        isUpdatingReader: Boolean,
    )

    /**
     * Every call passes Dispatchers.IO, so callers cannot choose the navigator's dispatcher.
     */
    companion object BluetoothTransportFactory {
        // Builds a new MirivoTransportNavigator on every call; unlike ReaderHub, nothing is cached
        // here.
        fun create(
            bluetoothPeripheral: ScanSession,
            readerTransportUtil: ReaderTransportUtil,
            transactionsManager: PaymentFeature
        ): MirivoTransportNavigator =
            MirivoTransportNavigator(
                Dispatchers.IO,
                bluetoothPeripheral,
                readerTransportUtil,
                transactionsManager
            )
    }
}
