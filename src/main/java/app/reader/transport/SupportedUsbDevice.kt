/*
 * Identifies a USB device by its ids; @JvmField exposes them to Java as plain fields.
 */
package app.reader.transport

data class SupportedUsbDevice(
    @JvmField val productId: Int,
    @JvmField val vendorId: Int = 0x2A29
)
