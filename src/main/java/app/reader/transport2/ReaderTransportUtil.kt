/*
 * Declares transport lookup for one reader and waiting for USB, with a factory that builds the
 * implementation on the IO dispatcher using the hub from ReaderHub.getOrCreate for that manager.
 */
package app.reader.transport2

import app.reader.transport.CardReaderTransport
import app.reader.transport.ReaderHub
import app.usb.UsbManager2
import kotlinx.coroutines.Dispatchers

interface ReaderTransportUtil {
    suspend fun getTransport(): CardReaderTransport?
    suspend fun awaitUsbReady()

    companion object {
        fun create(
            usbManager: UsbManager2,
            readerName: String,
            readerSerialNumber: String?
        ): ReaderTransportUtil {
            // A null serial number makes lookups fall back to matching by reader name.
            return ReaderTransportUtilImpl(
                ioDispatcher = Dispatchers.IO,
                usbManager = usbManager,
                transportRepository = ReaderHub.getOrCreate(usbManager),
                readerName = readerName,
                readerSerialNumber = readerSerialNumber
            )
        }
    }
}
