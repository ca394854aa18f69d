/*
 * Event carrying the USB device that was disconnected; the analytics code listens for it.
 */
package app.usb

data class Disconnected(
    val usbDevice: UsbDeviceInfo,
)
