/*
 * Screen state whose defaults show an empty amount, no extra details, no print button and no
 * notification.
 */
package com.fenvevo.txresult.success.model

internal data class TransactionSuccessUiState(
    val amount: String = "",
    val cashInfo: CashInfo? = null,
    val tipInfo: TipInfo? = null,
    val isPrintButtonVisible: Boolean = false,
    val isCurrentlyPrinting: Boolean = false,
    val notification: TransactionSuccessNotification? = null,
)
