/*
 * Manages USB connections on an IO dispatcher. It lists and watches attached devices through the
 * device manager wrapper, opens at most one transport per device on demand, and closes it on
 * request or when the device is detached. openTransport and close take the same mutex around the
 * connections map, so lookup, creation and removal never interleave. Both emit Connected or
 * Disconnected on the shared event flow while still holding that mutex. Reads, writes and connect
 * all go through openTransport, so the first call for a device opens its connection.
 */
package app.usb

import app.logging3.Logger as Logger2
import app.usb.connection.TransportFactory
import app.usb.connection.UsbEndpoints
import app.usb.connection.UsbTransport
import usb.wrapper.UsbDeviceManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

class UsbManagerImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val usbManagerWrapper: UsbDeviceManager,
    private val deviceConnectionFactory: TransportFactory
) : CoroutineScope, UsbManager2 {

    /**
     * The SupervisorJob keeps a failing child, such as the detach collector, from cancelling the
     * scope itself.
     */
    override val coroutineContext: CoroutineContext = ioDispatcher + SupervisorJob()
    /**
     * With no replay or buffer, emit suspends until every current subscriber has taken the event,
     * and drops it when there are none.
     */
    private val connectionEvents = MutableSharedFlow<Any>()

    private val logger = Logger2.create("UsbManager")
    private val mutex = Mutex()
    /**
     * Keyed by UsbDeviceInfo equality. It is read and changed only under mutex.
     */
    private val connections = mutableMapOf<UsbDeviceInfo, UsbTransport>()

    init {
        disconnectOnDetach()
    }

    override suspend fun close(usbDevice: UsbDeviceInfo) {
        mutex.withLock {
            // If no connection is cached, the method returns without closing anything or emitting
            // an event.
            val connection = connections.remove(usbDevice) ?: return
            connection.close()
            logger.info("Connection is closed for device: $usbDevice")
            connectionEvents.emit(Disconnected(usbDevice))
        }
    }

    /**
     * receiveAsFlow reads from a channel, so when several collectors run, each attached device
     * goes to only one of them.
     */
    override fun observeAttachedDevices(): Flow<UsbDeviceInfo> =
        usbManagerWrapper.attachedDeviceFlow.receiveAsFlow()
            .map { it.toUsbDeviceInfo() }

    override fun getAttachedDevices(hasPermission: Boolean): List<UsbDeviceInfo> {
        usbManagerWrapper.drainAttachedDevices()

        // When hasPermission is false every device is listed. When it is true, only devices the
        // wrapper reports as permitted are kept.
        return usbManagerWrapper.devices
            .filter { !hasPermission || usbManagerWrapper.hasPermission(it) }
            .map { it.toUsbDeviceInfo() }
    }

    /**
     * Writes [data] to the device and waits for the result.
     *
     * Returns false if no connection to the device can be opened.
     */
    override suspend fun writeToDevice(
        device: UsbDeviceInfo,
        data: ByteArray
    ): Boolean = withContext(ioDispatcher) {
        val transport = openTransport(device) ?: return@withContext false
        // Suspends until the transport's pending write result completes and returns that Boolean.
        transport.write(data).await()
    }

    /**
     * Reads the next chunk of data from the device, or null if there is no connection
     * or the read channel is closed.
     */
    override suspend fun readFromDevice(usbDevice: UsbDeviceInfo): ByteArray? =
        withContext(ioDispatcher) {
            val transport = openTransport(usbDevice) ?: return@withContext null

            return@withContext try {
                // receive suspends until the next chunk arrives. If the read channel is closed,
                // the call yields null instead of throwing.
                transport.read()
                    .receive()
            } catch (exception: ClosedReceiveChannelException) {
                null
            }
        }

    /**
     * Returns the open connection to [device], opening one if there is none yet.
     */
    override suspend fun connect(usbDevice: UsbDeviceInfo) {
        // The transport is discarded. A failure to open is only logged, and the caller cannot see
        // it.
        openTransport(usbDevice)
    }

    private suspend fun openTransport(
        device: UsbDeviceInfo
    ): UsbTransport? {
        return mutex.withLock {
            // withLock is inline, so this returns from openTransport with the cached transport and
            // still releases the lock.
            connections[device]?.let {
                return it
            }

            // Each wrapper device is converted to UsbDeviceInfo and compared with the requested
            // one.
            val wrapper = usbManagerWrapper.devices
                .firstOrNull { it.toUsbDeviceInfo() == device }

            if (wrapper == null) {
                logger.error("Cannot find device: $device. Maybe disconnected?")

                return null
            }

            // The sequence is lazy and stops at the first interface with both an IN and an OUT
            // endpoint. For example, if interface 0 has only IN and interface 1 has IN and OUT,
            // interface 1 is chosen.
            val interfaceWithEndpoints = wrapper.interfaces
                .asSequence()
                .map { it to it.endpoints }
                .mapNotNull { (usbInterface, endpoints) ->
                    val readEndPoint = endpoints.firstOrNull { it.direction == TransferDirection.IN }
                    val writeEndPoint =
                        endpoints.firstOrNull { it.direction == TransferDirection.OUT }
                    if (readEndPoint == null || writeEndPoint == null) {
                        return@mapNotNull null
                    }

                    usbInterface to UsbEndpoints(usbInterface, readEndPoint, writeEndPoint)
                }
                .firstOrNull()

            if (interfaceWithEndpoints == null) {
                logger.error("Couldn't find any interface with read and write endpoints. Device: $device")

                return null
            }

            val (usbInterface, usbEndpoints) = interfaceWithEndpoints

            // A failed open stores nothing, so the next call for this device tries again.
            val usbConnection = usbManagerWrapper.openConnection(wrapper)

            if (usbConnection == null) {
                logger.error("Cannot connect to device: $device")

                return null
            }

            usbConnection.claimInterface(usbInterface)

            val transport = deviceConnectionFactory.create(device, usbConnection, usbEndpoints)
            // Caching the transport here lets later reads, writes and connects reuse it until
            // close removes it.
            connections[device] = transport
            connectionEvents.emit(Connected(device))
            logger.info("Connection is created for device: $device")
            transport
        }
    }

    override fun observeEvents(): MutableSharedFlow<Any> {
        return connectionEvents
    }

    /**
     * Runs in this scope until it is cancelled. Because close takes the mutex, a detach waits for
     * any openTransport call already in progress.
     */
    private fun disconnectOnDetach() {
        usbManagerWrapper.detachedDeviceFlow.receiveAsFlow()
            .map { it.toUsbDeviceInfo() }
            .onEach { device ->
                logger.info("Usb device: $device is detached, disconnecting")
                close(device)
            }
            .launchIn(this)
    }
}
