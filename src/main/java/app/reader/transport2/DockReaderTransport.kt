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
            // Reads and writes both target the same USB device on Dispatchers.IO; only the Dock
            // connection type distinguishes this from the USB factory.
            val readerTransport = ReaderTransportImpl(
                dispatcher = Dispatchers.IO,
                connectionType = ConnectionType.Dock,
                receiveFunc = { usbManager.readFromDevice(usbDevice) },
                sendFunc = { data -> usbManager.writeToDevice(usbDevice, data) },
            )
            return DockReaderTransportImpl(usbDevice, readerTransport)
        }
    }
}
