/*
 * Outcomes of the USB attach check: Initial while pending, Unavailable when pairing cannot go
 * ahead, Successful with query parameters.
 */
package com.torlatro.sdk.feature.cardreader.ui.readers.usb

import com.torlatro.sdk.feature.cardreader.payment.Transaction

public sealed interface UsbDeviceAttachedState {

    object Initial : UsbDeviceAttachedState

    object Unavailable : UsbDeviceAttachedState

    data class Successful(
        val queryParams: List<Pair<String, String>>,
        val activeTransaction: Transaction?,
    ) : UsbDeviceAttachedState
}
