/*
 * Describes a detected reader, reached either directly over USB or through a dock; both variants
 * carry a serial, model, colour and optional Bluetooth address.
 */
package app.reader.transport

import app.usb.UsbDeviceInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

sealed interface ReaderInfo {
    val readerModel: ReaderModel
    val serialNumber: String
    data class UsbReaderInfo(
        override val serialNumber: String,
        override val readerModel: ReaderModel,
        val readerColor: ReaderColor,
        val bluetoothAddress: String?,
        val usbDevice: UsbDeviceInfo,
    ) : ReaderInfo
    /**
     * The dock's USB device is private, so callers cannot read it as they can usbDevice on
     * UsbReaderInfo; it still counts in equals, hashCode and toString.
     */
    data class DockReaderInfo(
        override val serialNumber: String,
        override val readerModel: ReaderModel,
        val readerColor: ReaderColor,
        val bluetoothAddress: String?,
        private val dockUsbDevice: UsbDeviceInfo,
    ) : ReaderInfo
}
