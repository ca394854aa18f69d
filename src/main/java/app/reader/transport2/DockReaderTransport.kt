/*
 * Declares the dock transport and a factory that builds one per USB device by wrapping a generic
 * reader transport whose I/O goes through the USB manager on the IO dispatcher.
 */
package app.reader.transport2

import app.reader.connection.ConnectionType
import app.reader.transport.CardReaderTransport
import app.reader.transport.ReaderTransportImpl
import app.usb.UsbDeviceInfo
import app.usb.UsbManager2
import kotlinx.coroutines.Dispatchers

interface DockReaderTransport : CardReaderTransport {
    interface Factory {
        fun create(usbDevice: UsbDeviceInfo): DockReaderTransport
    }

    class FactoryImpl(private val usbManager: UsbManager2) : Factory {
        override fun create(usbDevice: UsbDeviceInfo): DockReaderTransport {
            // The lambdas capture usbDevice, so every read and write targets the device passed to
            // create.
            val readerTransport = ReaderTransportImpl(
                ioDispatcher = Dispatchers.IO,
                type = ConnectionType.Dock,
                readData = { usbManager.readFromDevice(usbDevice) },
                writeData = { data -> usbManager.writeToDevice(usbDevice, data) },
            )
            return DockReaderTransportImpl(usbDevice, readerTransport)
        }
    }
}
