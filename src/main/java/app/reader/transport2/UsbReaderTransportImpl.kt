package app.reader.transport2

import app.reader.transport.CardReaderTransport
import app.usb.UsbDeviceInfo
import app.usb.UsbManager2

internal class UsbReaderTransportImpl(
    private val usbManager: UsbManager2,
    private val usbDevice: UsbDeviceInfo,
    private val readerTransport: CardReaderTransport
) : UsbReaderTransport, CardReaderTransport by readerTransport {
    override suspend fun close() {
        // The transport is closed first, and only then is the same device passed to close.
        readerTransport.close()
        usbManager.close(usbDevice)
    }

    override fun toString(): String = readerTransport.toString()
}
