/*
 * Turns an entered gratuity into a GratuityResult for one reader model. It first looks up the
 * transaction's gratuity config for that model. It then derives the new total and the gratuity
 * part from the mode, and lets GratuityAmountValidator judge the raw entry against the base amount
 * and maxPercentage. Valid and Skipped results carry an updated PaymentConfig built with
 * withAmount, while the other results keep only the original.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.PaymentConfig
import com.torlatro.sdk.feature.cardreader.payment.GratuityValidator.GratuityResult
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityAmountValidator
import gratuity.GratuityMode

internal class GratuityValidatorImpl(private val gratuityAmountValidator: GratuityAmountValidator) : GratuityValidator {

    /**
     * Validates an entered [gratuity] amount for a specific [transaction]
     */
    override fun validate(
        transaction: PaymentConfig,
        gratuity: Long?,
        readerModel: ReaderModel,
    ): GratuityResult {
        // Only configs whose readerModel equals the given one match, and the first match wins;
        // null entries never match because readerModel is non-null.
        val gratuityConfig = transaction.configuration.gratuityConfigs.firstOrNull { it?.readerModel == readerModel }
            ?: return GratuityResult.Unchanged(transaction)
        val mode = gratuityConfig.apiStyle
            ?: return GratuityResult.Unchanged(transaction)

        // With no entry, the base amount is kept and the gratuity is set to zero.
        if (gratuity == null) {
            return GratuityResult.Skipped(
                transaction.withAmount(
                    transaction.amount,
                    PaymentTransaction.AmountTransaction(0),
                ),
                transaction,
            )
        }

        // Getting gratuity value
        val total = when (mode) {
            is GratuityMode.TotalAmountMode -> gratuity
            is GratuityMode.ExtraAmountMode -> transaction.amount + gratuity
            is GratuityMode.PercentageMode -> transaction.amount + gratuity
        }
        // Example with amount 1000: TotalAmountMode entry 1200 gives total 1200 and gratuity 200,
        // while ExtraAmountMode entry 150 gives total 1150 and gratuity 150. PercentageMode is
        // handled the same as ExtraAmountMode.
        val gratuityValue = when (mode) {
            is GratuityMode.TotalAmountMode -> gratuity - transaction.amount
            is GratuityMode.ExtraAmountMode -> gratuity
            is GratuityMode.PercentageMode -> gratuity
        }

        // Validating gratuity amount
        val result = gratuityAmountValidator.validate(mode, gratuity, transaction.amount, gratuityConfig.maxPercentage)
        // The raw entry, not total, was validated. Yet TooLow and TooHigh report total, so an
        // ExtraAmountMode entry of 150 on 1000 reports 1150.
        return when (result) {
            null -> GratuityResult.Unchanged(transaction)
            GratuityAmountValidator.ErrorType.Skipped -> GratuityResult.Skipped(
                transaction.withAmount(
                    transaction.amount,
                    PaymentTransaction.AmountTransaction(0),
                ),
                transaction,
            )
            GratuityAmountValidator.ErrorType.TooLow -> GratuityResult.TooLow(total, transaction)
            GratuityAmountValidator.ErrorType.TooHigh -> GratuityResult.TooHigh(total, transaction)
            GratuityAmountValidator.ErrorType.Valid -> GratuityResult.Valid(
                transaction.withAmount(
                    total,
                    PaymentTransaction.AmountTransaction(gratuityValue),
                ),
                transaction,
            )
        }
    }
}
