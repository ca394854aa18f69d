/*
 * Finds the first transport in the hub whose reader serial number matches this reader, and lets
 * callers suspend until the USB manager reports attached devices.
 */
package app.reader.transport2

import app.logging3.Logger as Logger2
import app.reader.transport.CardReaderTransport
import app.reader.transport.ReaderHub
import app.usb.UsbManager2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.first

internal class ReaderTransportUtilImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val usbManager: UsbManager2,
    private val transportRepository: ReaderHub,
    private val readerName: String,
    private val readerSerialNumber: String?,
) : ReaderTransportUtil {
    private val logger = Logger2.create("ReaderTransportUtil")

    // Matches the exact serial number when one is known, otherwise the reader name.
    private fun matchesSerial(serialNumber: String?): Boolean {
        return when {
            // Readers with no serial number never match, even by name.
            serialNumber == null -> false
            readerSerialNumber != null -> serialNumber == readerSerialNumber
            else -> serialNumber.contains(readerName)
        }
    }

    override suspend fun getTransport(): CardReaderTransport? {
        val transports = transportRepository.getTransports()
        // The hub's list order decides which transport wins when several match; no match gives
        // null.
        return transports.firstOrNull { (_, readerInfo) ->
            matchesSerial(readerInfo.serialNumber)
        }?.transport
    }

    override suspend fun awaitUsbReady() {
        // Suspends only until the first emission, whatever it contains, then stops collecting.
        usbManager.observeAttachedDevices().first()
    }
}
