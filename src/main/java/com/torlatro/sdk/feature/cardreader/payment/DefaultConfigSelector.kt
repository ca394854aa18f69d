/*
 * Checks a payment against configured limits and stops at the first check that fails. The list
 * must be non-empty, some entry must match the payment's currency code, one of those must be of
 * type EMV, that entry's bounds must be positive, and the amount must lie within them. Success
 * carries no data. Each Failure carries a reason, and the two amount failures also carry a title
 * and message translated from the Device source.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ErrorMessages
import app.cardpayment.PaymentConfig
import app.cardpayment.TransactionLimit
import cardreader.Translations

private const val TYPE_EMV = "EMV"

internal class DefaultConfigSelector(private val translations: Translations) : CurrencyConfigSelector {
    override fun selectConfig(
        transactionInfo: PaymentConfig,
        configs: List<TransactionLimit>
    ): CurrencyConfigSelector.SelectionResult {

        if (configs.isEmpty()) {
            return CurrencyConfigSelector.SelectionResult.Failure(FailureReason.EmptyConfigurationFailure(translations))
        }

        // Entries are matched by equality with currency.currencyCode, so an entry for another
        // currency is ignored even if it is otherwise valid.
        val currencyConfigs = configs.filter { it.currency == transactionInfo.currency.currencyCode }

        if (currencyConfigs.isEmpty()) {
            return CurrencyConfigSelector.SelectionResult.Failure(FailureReason.CurrencyNotSupportedFailure(translations))
        }

        // Only the first EMV entry for the currency is used, and any later ones are ignored.
        val emvConfig = currencyConfigs.firstOrNull { it.type == TYPE_EMV }
            ?: return CurrencyConfigSelector.SelectionResult.Failure(FailureReason.PaymentMethodNotSupportedFailure(translations))

        val minimum = emvConfig.minimum
        // A non-positive minimum counts as unconfigured and fails before the amount is looked at.
        if (minimum <= 0) return CurrencyConfigSelector.SelectionResult.Failure(FailureReason.EmptyMinimumAmountFailure(translations))

        val maximum = emvConfig.maximum
        if (maximum <= 0) return CurrencyConfigSelector.SelectionResult.Failure(FailureReason.EmptyMinimumAmountFailure(translations))

        // The maximum is checked before the minimum, and both comparisons are strict, so the
        // bounds themselves pass. With minimum 100 and maximum 50000, amounts of 100 and 50000
        // succeed, 60000 fails here with 50000 attached, and 99 fails on the minimum check.
        if (transactionInfo.amount > maximum) {
            val message = translations.translate(
                Translations.TranslationSource.Device,
                ErrorMessages.MAX_AMOUNT_MESSAGE
            )

            val title = translations.translate(
                Translations.TranslationSource.Device,
                ErrorMessages.MAX_AMOUNT_TITLE
            )

            return CurrencyConfigSelector.SelectionResult.Failure(
                FailureReason.AboveMaximumFailure(title, message, maximum, transactionInfo.currency)
            )
        }

        if (transactionInfo.amount < minimum) {
            val message = translations.translate(
                Translations.TranslationSource.Device,
                ErrorMessages.MIN_AMOUNT_MESSAGE
            )

            val title = translations.translate(
                Translations.TranslationSource.Device,
                ErrorMessages.MIN_AMOUNT_TITLE
            )

            return CurrencyConfigSelector.SelectionResult.Failure(
                FailureReason.BelowMinimumFailure(title, message, minimum, transactionInfo.currency)
            )
        }
        return CurrencyConfigSelector.SelectionResult.Success
    }
}
