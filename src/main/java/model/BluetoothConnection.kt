package model

import attributes.Alignment

/**
 * An amount formatted for display: the currency text ([amount]), the number without sign
 * ([amountValue]), the side the currency goes on, and whether a minus sign is to be shown.
 */
data class BluetoothConnection(
    val position: Alignment,
    val amount: String,
    val amountValue: String,
    val isNegative: Boolean,
)
