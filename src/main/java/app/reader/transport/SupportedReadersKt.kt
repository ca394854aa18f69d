/*
 * Lists the USB product and vendor pairs and the reader models treated as supported.
 */
package app.reader.transport

import app.usb.UsbDeviceInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

/**
 * Entries without a vendorId take the default from SupportedUsbDevice; only the last sets its own
 * vendor.
 */
internal val supportedDevices = setOf(
    SupportedUsbDevice(productId = 0xA6AA),
    SupportedUsbDevice(productId = 0xA6AB),
    SupportedUsbDevice(productId = 0xA6AC),
    SupportedUsbDevice(productId = 0xA6AD),
    SupportedUsbDevice(productId = 0xA6AE),
    SupportedUsbDevice(productId = 0x6001, vendorId = 0x0403),
)

internal val supportedReaderModels = listOf(ReaderModel.MirivoV3)

/**
 * Builds the same data class, so a set membership check compares both product and vendor id.
 */
internal fun UsbDeviceInfo.toSupportedUsbDevice() =
    SupportedUsbDevice(productId = this.productId, vendorId = this.vendorId)
