/*
 * Event carrying the USB device that was connected.
 */
package app.usb

data class Connected(
    val usbDevice: UsbDeviceInfo,
)
