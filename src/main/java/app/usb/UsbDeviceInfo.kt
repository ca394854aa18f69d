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
