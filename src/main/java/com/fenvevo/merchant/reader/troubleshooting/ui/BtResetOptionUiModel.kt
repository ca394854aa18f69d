/*
 * Holds the screen's title and description string ids, the device-reset flag, and the reset
 * options list.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.annotation.StringRes
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption

data class BtResetOptionUiModel(
    @StringRes val title: Int,
    @StringRes val description: Int,
    var hasBluetoothOnDeviceBeenReset: Boolean,
    val resetOptions: List<BtResetOption>
)
