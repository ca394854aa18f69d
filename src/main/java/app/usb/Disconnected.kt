package app.usb

/**
 * UsbManagerAnalyticsImpl filters events by this type to log disconnects.
 */
internal data class Disconnected(
    val usbDevice: UsbDeviceInfo,
)
