package com.torlatro.android.entities

/**
 * Whether receipts may be sent to the customer by e-mail and by SMS.
 */
data class ReceiptSettings(
    val isEmailEnabled: Boolean,
    val isSmsEnabled: Boolean,
)
