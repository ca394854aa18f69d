/*
 * Describes one reader's instructions screen with drawable and string resource IDs, the
 * software-update flag and the instruction rows.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction

data class BluetoothSetupInstructionsUiModel(
    @DrawableRes
    val readerImg: Int,
    @StringRes
    val title: Int,
    val couldRequireSoftwareUpdate: Boolean,
    val instructions: List<Instruction>,
)
