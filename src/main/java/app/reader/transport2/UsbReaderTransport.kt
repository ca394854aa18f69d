package app.reader.transport2

import app.reader.connection.ConnectionType
import app.reader.transport.CardReaderTransport
import app.reader.transport.ReaderTransportImpl
import app.usb.UsbDeviceInfo
import app.usb.UsbManager2
import kotlinx.coroutines.Dispatchers

interface UsbReaderTransport : CardReaderTransport {
    interface Factory {
        fun create(usbDevice: UsbDeviceInfo): UsbReaderTransport
    }

    class FactoryImpl(private val usbManager: UsbManager2) : Factory {
        override fun create(usbDevice: UsbDeviceInfo): UsbReaderTransport {
            // Same wiring as the dock factory but tagged Usb; the manager is also passed on so
            // close can close the device.
            val readerTransport = ReaderTransportImpl(
                ioDispatcher = Dispatchers.IO,
                type = ConnectionType.Usb,
                readData = { usbManager.readFromDevice(usbDevice) },
                writeData = { data -> usbManager.writeToDevice(usbDevice, data) },
            )
            return UsbReaderTransportImpl(usbManager, usbDevice, readerTransport)
        }
    }
}
