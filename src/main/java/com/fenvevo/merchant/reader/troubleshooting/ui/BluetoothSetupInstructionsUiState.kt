/*
 * Wraps the UI model as the data the fragment reads from a ViewState.Success.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

internal data class BluetoothSetupInstructionsUiState(
    val bluetoothSetupInstructionsUiModel: BluetoothSetupInstructionsUiModel,
)
