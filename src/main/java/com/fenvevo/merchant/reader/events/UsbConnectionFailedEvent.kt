package com.fenvevo.merchant.reader.events

/**
 * Posted when a reader over USB can't be used, with why.
 */
data class UsbConnectionFailedEvent(
    val reason: Reason,
) {
    enum class Reason {
        NO_USB_DEVICE,
        NO_SOLO_USB_DEVICE,
        PERMISSION_DENIED,
    }
}
