package app.reader.transport

import app.coroutines.resumeSafely
import app.logging3.Logger as Logger2
import app.reader.connection.ConnectionType
import app.reader.transport2.ReaderTransportUtil
import app.storage.CipherWrapper
import bluetooth.ScanSession
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import device.protocol.Packet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A processor of Mirivo specific tasks related with the transport.
 */
class MirivoTransportNavigator(
    private val ioDispatcher: CoroutineDispatcher,
    private val bluetoothPeripheral: ScanSession,
    private val readerTransportUtil: ReaderTransportUtil,
    private val transactionsManager: PaymentFeature
): BluetoothTransport {
    private val logger = Logger2.create("MirivoReaderTransportNavigator")

    private var scope: CoroutineScope? = null
    @Volatile
    private var transport: CardReaderTransport? = null

    // Synchronizes access to reader
    private val mutex = Mutex()

    // An utility class that compare connection types
    private class TransportTypeComparator : Comparator<ConnectionType> {
        override fun compare(o1: ConnectionType, o2: ConnectionType): Int {
            // Ascending priority number, so the highest-ranked type comes first.
            return o1.priority.compareTo(o2.priority)
        }
    }

    @Volatile
    override var transportType: ConnectionType? = null

    override val transportTypeFlow: MutableStateFlow<ConnectionType?> = MutableStateFlow(null)

    /**
     * Suspends until the Bluetooth peripheral reports its shutdown to the registered listener and then waits one more
     * second. Gives up after 10 seconds.
     */
    private suspend fun waitForBluetoothPeripheralShutdown() {
        // On timeout only a warning is logged; the caller still goes on to connect.
        withTimeoutOrNull(10000) {
            logger.debug("Waiting for bluetooth peripheral shutdown")

            try {
                suspendCancellableCoroutine<Unit> { continuation ->
                    bluetoothPeripheral.startScan {
                        continuation.resumeSafely(Unit)
                    }
                }
            } finally {
                // Clears the listener whether the wait resumed, was cancelled or hit the 10 second
                // timeout, so no stale callback can touch a finished continuation.
                bluetoothPeripheral.startScan(null)
            }

            logger.debug("Bluetooth peripheral is shutdown")

            delay(1000)

        } ?: logger.warning("Waiting for bluetooth peripheral shutdown is timed out")
    }

    /**
     * Waits until there is some transport available that has higher priority than [transportType] and no transaction
     * is ongoing. Only USB and Dock transports are awaited, Bluetooth is never reported.
     *
     * @return true if such a transport was detected, false otherwise
     */
    private suspend fun waitForHigherPriorityTransport(
        transportType: ConnectionType? = transportTypeFlow.value
    ): Boolean = getSupportedTransports(
        transportType
    ).asFlow().flatMapMerge { type -> when (type) {
        // Bluetooth transport is not awaited
        ConnectionType.Bluetooth -> emptyFlow<Unit>()

        // Await for possible USB or Dock transport
        ConnectionType.Usb, ConnectionType.Dock -> flow {
            readerTransportUtil.awaitUsbReady()
            emit(Unit)
        }
    } }.onEach {
        // A higher priority transport is reported only once no transaction is ongoing.
        if (transactionsManager.transactions.value.isNotEmpty()) {
            // Wait until there are no more ongoing transactions
            transactionsManager.transactions.first { it.isEmpty() }

            // Additional idle time once the transactions are gone
            delay(1000)
        }

    }.map {
        // firstOrNull takes the first emission and cancels the other merged waits. The result is
        // false when the list is empty or holds only Bluetooth.
        true
    }.firstOrNull() ?: false

    /**
     * Checks for transport and returns a state depending on it
     */
    private suspend fun getAvailableTransport(): ConnectionState {
        val transport = readerTransportUtil.getTransport()

        return if (transport != null) {
            ConnectionState.Connected(transport)

        } else {
            ConnectionState.Disconnected
        }
    }

    /**
     * Checks for an available transport and invokes one of given actions depending on the checking result
     */
    private suspend fun connectInternal(
        bluetoothAction: () -> Unit, onConnected: () -> Unit, onDisconnected: () -> Unit, onEvent: (Packet) -> Unit
    ) { when (val state = getAvailableTransport()) {
        is ConnectionState.Connected -> {
            logger.debug("Connected to ${state.transport}")
            transport = state.transport
            // The type is published before onConnected, so callbacks see the new value.
            transportTypeFlow.value = state.transport.type

            // Local scope to ensure that scope isn't disassociated concurrently
            val scope = scope

            if (scope != null) {
                // Dispatch events to parent action
                scope.listenEvents(state.transport, onEvent, onDisconnected)
            }

            onConnected()
        }

        is ConnectionState.Disconnected -> {
            logger.debug("Connecting to bluetooth")
            transport = null
            // Reporting Bluetooth here lets the later priority wait look for USB or Dock.
            transportTypeFlow.value = ConnectionType.Bluetooth
            bluetoothAction()
        }
    } }

    /**
     * Each connection gets its own Job, so cancelling it stops only this connection's coroutines.
     */
    private fun createScope(): CoroutineScope = CoroutineScope(ioDispatcher + Job())

    /**
     * @return connection types that has a higher priority than [transportType]
     */
    private fun getSupportedTransports(transportType: ConnectionType?): List<ConnectionType> = ConnectionType.values().filter {
        // A lower priority number ranks higher. A null type keeps every connection type.
        transportType == null || it.priority < transportType.priority

    }.sortedWith(TransportTypeComparator())

    private fun CoroutineScope.listenEvents(transport: CardReaderTransport, onEvent: (Packet) -> Unit, onDisconnected: () -> Unit): Job =
        launch {
            transport.getResponses().collect {
                // Each event is handled while holding the mutex
                mutex.withLock {
                    // Holding the mutex keeps event handling from interleaving with commands and
                    // disconnect.
                    onEvent(it)
                }
            }

            logger.debug("No more events to read, disconnected from transport")
            // Reached only when the responses flow completes normally, not when the scope is
            // cancelled.
            onDisconnected()
        }

    private fun runOnTransport(
        bluetoothAction: () -> Unit, block: suspend (CardReaderTransport) -> Unit
    ) {
        // Local copy, because the volatile field can be cleared by disconnect while this runs.
        val transport = transport

        if (transport != null) {
            // Run action when reader connection is still active
            scope?.launch(start = CoroutineStart.UNDISPATCHED) { mutex.withLock { block(transport) } }

        }
        else {
            bluetoothAction()
        }
    }

    override fun connect(encryption: CipherWrapper?, bluetoothAction: () -> Unit) {
        runOnTransport(bluetoothAction) {
            if (encryption != null) it.setEncryption(encryption)
        }
    }

    /**
     * Sends [command] on the connected transport. If [hasResponse] is true the response is awaited and dispatched to
     * [onSuccess], [onFailure] or [onTimeout]; otherwise the command is only transmitted and [onFailure] or [onTimeout]
     * are invoked depending on the transmission result. Invokes [bluetoothAction] if no transport is connected.
     */
    override fun sendCommand(
        command: Packet, hasResponse: Boolean, bluetoothAction: () -> Unit,
        onSuccess: (Packet) -> Unit, onFailure: () -> Unit, onTimeout: () -> Unit
    ) { runOnTransport(bluetoothAction) { transport ->
        // Await the response if [hasResponse] is set to true, otherwise only transmit the command
        if (hasResponse) {
            when (val result = transport.send(command)) {
                is CommandResult.Successful -> onSuccess(result.response)
                is CommandResult.Pending -> onFailure()
                is CommandResult.Timeout -> onTimeout()
                is CommandResult.Disconnected -> onFailure()
                else -> {}
            }

        } else {
            when (transport.sendWithoutResponse(command)) {
                is TransportState.Connecting -> onFailure()
                is TransportState.Idle -> onTimeout()
                else -> {}
            }
        }
    } }

    /**
     * Disconnects from transport and cancels processing of events
     */
    override fun disconnect(bluetoothAction: () -> Unit, onDisconnected: () -> Unit) {
        // Blocks the calling thread until the mutex is free. The mutex may be held by a pending
        // command or by connectAndObserve's initial wait, which can last about 41 seconds (30 + 10
        // + 1).
        runBlocking {
            // Invoke disconnection after the last awaited command has been completed
            mutex.withLock {
                val transport = transport

                if (transport == null) {
                    bluetoothAction()

                } else {
                    transport.close()
                    onDisconnected()
                }

                // Stop listening events of this transport
                scope?.coroutineContext?.get(Job)?.cancelAndJoin()

                this@MirivoTransportNavigator.scope = null
                this@MirivoTransportNavigator.transport = null

                // transportType keeps the last non-null type after disconnect, while the flow goes
                // back to null.
                if (transportTypeFlow.value != null) {
                    transportType = transportTypeFlow.value
                    transportTypeFlow.value = null
                }
            }
        }
    }

    /**
     * Requests the current active transport and invokes an related action depending on the current status
     */
    override fun connectAndObserve(
        bluetoothAction: () -> Unit,
        onConnected: () -> Unit,
        onDisconnected: () -> Unit,
        onEvent: (Packet) -> Unit,
        onHigherPriority: () -> Unit,
        waitForBluetooth: Boolean
    ) {
        val scope = scope

        // A non-null scope means a connection is already set up or in progress until disconnect
        // clears it.
        if (scope != null) {
            logger.warning("Already connected")
            return
        }

        val newScope = createScope()
        // Stored before launching, so disconnect can cancel this job.
        this.scope = newScope

        newScope.launch {
            mutex.withLock {
                if (waitForBluetooth) {
                    // The result is ignored. This only gives USB or Dock up to 30 seconds to
                    // appear before the peripheral wait and connection.
                    withTimeoutOrNull(30000) {
                        waitForHigherPriorityTransport(ConnectionType.Bluetooth)
                    }
                }

                // Wait for the bluetooth peripheral shutdown before connecting to an available transport
                waitForBluetoothPeripheralShutdown()

                // Connect to an available transport while holding the mutex
                connectInternal(bluetoothAction, onConnected, onDisconnected, onEvent)
            }

            logger.debug("Waiting for higher priority transport than ${transportTypeFlow.value}")

            // Listen whether a transport with a higher priority than the current one becomes available
            if (waitForHigherPriorityTransport()) {
                logger.debug("A possible higher priority transport is detected")

                // Callback to decide what action to take when a higher priority transport is available
                onHigherPriority()
            }
        }
    }
}
