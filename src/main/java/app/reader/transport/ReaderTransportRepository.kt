/*
 * Keeps a registry of card reader transports for USB-attached readers, keyed by serial number, and
 * hands callers snapshots of it. Each call to getTransports works under one mutex: it first drops
 * transports that report not connected, then opens transports for newly attached supported
 * devices. Each new transport is asked for its device info, and it is kept only if its model is
 * allowed by the current feature flags. Every kept transport gets a coroutine in the repository's
 * own scope that removes it once it disconnects, and a watcher started in init acts on tracked USB
 * readers whenever the USB transport flag turns false.
 */
package app.reader.transport

import app.logging3.Logger as Logger2
import app.reader.transport.ReaderInfo.DockReaderInfo
import app.reader.transport.ReaderInfo.UsbReaderInfo
import app.reader.transport2.DockReaderTransport
import app.reader.transport2.UsbReaderTransport
import app.usb.UsbFeatureManager
import app.usb.UsbManager2
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.protocol.PacketBuilder
import device.protocol.parseDeviceInfo
import device.protocol.toReaderColor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ReaderTransportRepository(
    private val ioDispatcher: CoroutineDispatcher,
    private val usbFeatureManager: UsbFeatureManager,
    private val usbManager: UsbManager2,
    private val usbTransportFactory: UsbReaderTransport.Factory,
    private val dockTransportFactory: DockReaderTransport.Factory,
) : ReaderHub, CoroutineScope {
    /**
     * SupervisorJob keeps a failure in one launched watcher from cancelling the scope or the other
     * watchers.
     */
    override val coroutineContext: CoroutineContext = ioDispatcher + SupervisorJob()

    private val logger = Logger2.create("ReaderTransportRepository")

    private val mutex = Mutex()
    /**
     * Touched only while holding mutex. Insertion order is kept, so snapshots list readers in the
     * order they were added.
     */
    private val transports = LinkedHashMap<String, TransportWithReaderInfo>()

    init {
        closeUsbTransportsOnFeatureDisabled()
    }

    /**
     * Discovery goes through getTransports, so every discovery also refreshes the registry.
     */
    override suspend fun discoverReaders(): List<ReaderInfo> =
        getTransports().map { it.readerInfo }

    override suspend fun getTransports(): List<TransportWithReaderInfo> =
        withContext(ioDispatcher) {
            mutex.withLock {
                refreshTransports()

                transports.values.toList()
            }
        }

    private suspend fun refreshTransports() {
        // NonCancellable lets a refresh finish even if the caller is cancelled, so no transport is
        // left opened but unrecorded, or closed but still in the map.
        withContext(NonCancellable) {
            deleteStaleTransports()

            addNewUsbTransports()
        }
    }

    private fun closeUsbTransportsOnFeatureDisabled() {
        // Only false emissions pass, and each one is handled under the mutex, against the readers
        // tracked at that moment.
        usbFeatureManager.observeUsbTransport()
            .filter { !it }
            .onEach {
                mutex.withLock {
                    transports.values.map { it.readerInfo }
                        .filterIsInstance<UsbReaderInfo>()
                        .forEach {
                            usbManager.connect(it.usbDevice)
                        }
                }
            }
            .launchIn(this)
    }

    private suspend fun addNewUsbTransports() {
        // Only UsbReaderInfo entries count as already connected when new devices are filtered
        // below.
        val connectedUsbDevices = transports.values
            .map { it.readerInfo }
            .filterIsInstance<UsbReaderInfo>()
            .map { it.usbDevice }
            .toSet()

        val newDevices = usbManager.getAttachedDevices()
            .filter { it.toSupportedUsbDevice() in supportedDevices }
            .filter { it !in connectedUsbDevices }

        newDevices.forEach {
            val transport = if (it.isFt232r) {
                // The dock factory is used only while the dock flag's current value is true;
                // otherwise the transport is null.
                dockTransportFactory.takeIf { usbFeatureManager.observeUsbDock().value }
                    ?.create(it)
            } else {
                // Either the transport flag or the V2 flag enables the USB factory.
                usbTransportFactory.takeIf { usbFeatureManager.observeUsbTransport().value || usbFeatureManager.observeUsbV2().value }
                    ?.create(it)
            }

            if (transport == null) {
                logger.info("Cannot create transport for usb device because flag is off. Device: $it")

                // Skips only this device; the loop goes on with the next one.
                return@forEach
            }

            val readerInfo = transport.getReaderInfo { serialNumber, readerModel, readerColor, bluetoothAddress ->
                if (it.isFt232r) {
                    DockReaderInfo(serialNumber, readerModel, readerColor, bluetoothAddress, it)
                } else {
                    UsbReaderInfo(serialNumber, readerModel, readerColor, bluetoothAddress, it)
                }
            }

            // The transport flag accepts any model in supportedReaderModels, while the V2 flag
            // accepts only MirivoV2. With only V2 on, a MirivoV3 passes the earlier check but is
            // rejected here.
            val supported = readerInfo?.takeIf {
                (usbFeatureManager.observeUsbTransport().value && supportedReaderModels.contains(it.readerModel))
                    .or(usbFeatureManager.observeUsbV2().value && it.readerModel == ReaderModel.MirivoV2)
            }

            // Any transport that is not kept is closed here, so only transports stored in the map
            // stay open.
            supported?.let { addTransport(it, transport) }
                ?: run {
                    logger.warn("Cannot fetch reader info for usb device: $it")

                    transport.close()
                }
        }
    }

    private fun addTransport(readerInfo: ReaderInfo, transport: CardReaderTransport) {
        logger.info("Adding transport. Device: $readerInfo")

        // A later reader with the same serial number replaces the stored entry.
        transports[readerInfo.serialNumber] = TransportWithReaderInfo(transport, readerInfo)

        transport.deleteTransportOnDisconnect(readerInfo)
    }

    private fun CardReaderTransport.deleteTransportOnDisconnect(readerInfo: ReaderInfo) =
        launch {
            // Returns at once if the transport already reports false; otherwise suspends until it
            // does.
            isConnectedFlow().first { !it }

            logger.info("Transport for reader ${readerInfo.serialNumber} is disconnected")

            mutex.withLock {
                // If deleteStaleTransports already removed this serial, remove yields null and
                // close is skipped, but the 3-second delay still runs.
                deleteTransport(readerInfo.serialNumber)
            }
        }

    private suspend fun CardReaderTransport.getReaderInfo(
        createReaderInfo: (String, ReaderModel, ReaderColor, String?) -> ReaderInfo,
    ): ReaderInfo? {
        val signalingKitInfo = packet
        // Yields null both after 3000 ms and when the reply is not Successful or cannot be parsed,
        // so all three cases log the same warning.
        val runReaderInfo = withTimeoutOrNull(3 * 1000) {
            val commandResult = send(signalingKitInfo)
            (commandResult as? CommandResult.Successful)?.response?.parseDeviceInfo()
        }

        if (runReaderInfo == null) {
            logger.warn("Cannot fetch device info")

            return null
        }

        val serialNumber = runReaderInfo.serial ?: run {
            logger.warn("Cannot read serial number")

            return null
        }

        // The model name must match toReaderModel exactly. For example, "zalsaVel Card Reader
        // Three" maps to MirivoV3, and any other text returns null.
        val readerModel = runReaderInfo.hardwareModel?.let { toReaderModel(it) } ?: run {
            logger.warn("Cannot parse reader model: ${runReaderInfo.hardwareModel}")

            return null
        }
        return createReaderInfo(
            serialNumber,
            readerModel,
            runReaderInfo.readerColor.toReaderColor(),
            runReaderInfo.bluetoothAddress,
        )
    }

    // Request packet for the reader's device info
    private val packet
        get() = PacketBuilder(153.toShort(), 257)
            .setPayload(byteArrayOf(-61, -62, -52, -45))
            .build()

    private suspend fun deleteStaleTransports() {
        // filter builds a new map, so removing entries from transports inside forEach does not
        // change the collection being iterated.
        transports.filter { !it.value.transport.isConnectedFlow().value }.keys
            .forEach {
                deleteTransport(it)
            }
    }

    private suspend fun deleteTransport(serialNumber: String) {
        logger.info("Deleting transport. Serial number: $serialNumber")

        transports.remove(serialNumber)?.transport?.close()

        // Every deletion suspends for 3 s while the caller still holds the mutex, so other
        // refreshes and deletions wait behind it.
        delay(3 * 1000)
    }

    /**
     * Returns null for unrecognised names, and getReaderInfo treats that as a failed lookup.
     */
    private fun toReaderModel(name: String) = when (name) {
        "zalsaVel Card Reader Two" -> ReaderModel.MirivoV2
        "zalsaVel Card Reader Three" -> ReaderModel.MirivoV3
        else -> null
    }
}
