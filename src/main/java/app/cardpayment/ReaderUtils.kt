/*
 * Helpers that turn generic PaymentParams into this module's PaymentTransaction and map a reader
 * model and a card entry mode to a path string.
 */
package app.cardpayment

import app.payment.config.PaymentConfig as ReaderConfiguration
import com.torlatro.sdk.feature.cardreader.payment.PaymentParams
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

/**
 * Takes currency from configuration, not from the params. Installment option, card prompt and
 * card-entry flag start unset (null, None, false), and cvm starts Unknown.
 */
internal fun PaymentParams.createPaymentConfig(configuration: ReaderConfiguration): app.cardpayment.PaymentConfig =
    PaymentTransaction(
        transactionId = id,
        amount = amount,
        currency = configuration.currency,
        transactionReference = reference,
        configuration = configuration,
        gratuity = gratuity,
        installmentOption = null,
        autoAccepted = isRestartOnTimeout,
        retryAllowed = isAuthInFlowEnabled,
        cardPresent = isInstalmentsEnabled,
        cvm = CardholderVerification.Unknown,
        // A payment without an accessibility mode runs in the default mode.
        mode = accessibilityMode ?: AccessibilityMode.DefaultMode,
    )

/**
 * Mirivo models map each entry mode to a "mirivo/" path. Any other model throws
 * IllegalArgumentException.
 */
internal fun CardEntryMode.getEntryModePath(model: ReaderModel): String =
    when (model) {
        // For example, MirivoV2 with Swipe gives "mirivo/swipe".
        ReaderModel.MirivoV3,
        ReaderModel.MirivoV2,
        ReaderModel.MirivoV1,
        ReaderModel.MirivoTouchV1 -> {
            // Exhaustive over the three CardEntryMode values, so adding a value fails to compile
            // here.
            when (this) {
                CardEntryMode.Chip -> "mirivo/chip"
                CardEntryMode.Swipe -> "mirivo/swipe"
                CardEntryMode.Contactless -> "mirivo/contactless"
            }
        }
        else -> throw IllegalArgumentException("Unsupported reader model $model")
    }
