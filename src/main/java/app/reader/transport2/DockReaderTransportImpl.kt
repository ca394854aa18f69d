/*
 * Adds the dock type to a transport by delegating every transport call, toString included, to the
 * wrapped one.
 */
package app.reader.transport2

import app.reader.transport.CardReaderTransport
import app.usb.UsbDeviceInfo

internal class DockReaderTransportImpl(
    private val usbDevice: UsbDeviceInfo,
    private val readerTransport: CardReaderTransport
) : DockReaderTransport, CardReaderTransport by readerTransport {
    override fun toString(): String = readerTransport.toString()
}
