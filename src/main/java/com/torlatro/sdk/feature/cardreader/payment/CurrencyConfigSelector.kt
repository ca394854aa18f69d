/*
 * Declares the contract for checking a payment against transaction limits, returning Success or a
 * Failure that carries a FailureReason.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.PaymentConfig
import app.cardpayment.TransactionLimit

internal interface CurrencyConfigSelector {
    fun selectConfig(
        transactionInfo: PaymentConfig,
        configs: List<TransactionLimit>
    ): SelectionResult

    sealed class SelectionResult {
        object Success : SelectionResult()
        class Failure(val reason: FailureReason) : SelectionResult()
    }
}
