/*
 * Adds access to open transports, each paired with its reader info, to reader discovery. Its
 * factory lazily builds one shared ReaderTransportRepository, wired with USB and dock transport
 * factories and the IO dispatcher.
 */
package app.reader.transport

import app.reader.transport2.DockReaderTransport
import app.reader.transport2.UsbReaderTransport
import app.usb.UsbFeatureManager
import app.usb.UsbManager2
import kotlinx.coroutines.Dispatchers

interface ReaderHub : ReaderDiscovery {
    suspend fun getTransports(): List<TransportWithReaderInfo>

    companion object ReaderHubFactory {
        private var instance: ReaderHub? = null

        // Synchronized so that two concurrent first calls cannot build two repositories; later
        // calls return the cached instance and ignore the usbManager passed in.
        @Synchronized
        fun getOrCreate(usbManager: UsbManager2): ReaderHub = instance ?: ReaderTransportRepository(
            ioDispatcher = Dispatchers.IO,
            usbFeatureManager = UsbFeatureManager.getInstance(),
            usbManager = usbManager,
            usbTransportFactory = UsbReaderTransport.FactoryImpl(usbManager),
            dockTransportFactory = DockReaderTransport.FactoryImpl(usbManager),
        ).also {
            instance = it
        }
    }
}
