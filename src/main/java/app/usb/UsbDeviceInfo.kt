package app.usb

data class UsbDeviceInfo(
    val deviceId: Int,
    val vendorId: Int,
    val productId: Int,
    val productName: String,
    val type: ChipType,
) {
    /**
     * Read from type on each access, so copy() keeps it consistent.
     */
    val isFt232r: Boolean get() = type == ChipType.FT232R
}

/** FTDI's vendor id and the FT232R's product id. */
private const val FTDI_VENDOR_ID = 0x0403
private const val FT232R_PRODUCT_ID = 0x6001

/** The device as the USB manager reports it; an FTDI FT232R bridge gets its own chip type. */
internal fun usb.wrapper.UsbDeviceWrapper.toUsbDeviceInfo(): UsbDeviceInfo = UsbDeviceInfo(
    deviceId = deviceId,
    vendorId = vendorId,
    productId = productId,
    productName = productName,
    type = if (vendorId == FTDI_VENDOR_ID && productId == FT232R_PRODUCT_ID) ChipType.FT232R else ChipType.Default,
)
