/*
 * Wraps the reset-option UI model that BtResetOptionViewModel publishes through uiState.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

data class BtResetOptionUiState(
    val btResetOptionUiModel: BtResetOptionUiModel
)
