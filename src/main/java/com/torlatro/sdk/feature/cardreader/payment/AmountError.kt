/*
 * Models the two amount-limit errors shown on the reader. Each subclass resolves its title and
 * subtitle once, at construction, from the Device translation source. Amount, the stay flag and
 * the TipLimitError kind are plain fields, and the kind defaults to the one that matches the
 * subclass.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ErrorMessages
import cardreader.Translations
import cardreader.Translations.TranslationSource
import tip.model.TipLimitError

sealed class AmountError {
    abstract val title: String
    abstract val subtitle: String
    abstract val amount: Long
    abstract val shouldErrorScreenStay: Boolean
    abstract val v3ErrorType: TipLimitError

    /**
     * Only the too-high case takes a message id, so its subtitle can name total, extra or
     * percentage; the too-low subtitle is fixed.
     */
    class AmountTooHighError(
        translations: Translations,
        message: Int,
        override val amount: Long,
        override val shouldErrorScreenStay: Boolean = false,
        override val v3ErrorType: TipLimitError = TipLimitError.TooHigh
    ) : AmountError() {
        override val title: String = translations.translate(TranslationSource.Device, ErrorMessages.amountTooHighTitle)
        override val subtitle: String = translations.translate(TranslationSource.Device, message)
    }

    class AmountTooLowError(
        translations: Translations,
        override val amount: Long,
        override val shouldErrorScreenStay: Boolean = false,
        override val v3ErrorType: TipLimitError = TipLimitError.TooLow
    ) : AmountError() {
        override val title: String = translations.translate(TranslationSource.Device, ErrorMessages.amountTooLowTitle)
        override val subtitle: String = translations.translate(TranslationSource.Device, ErrorMessages.amountTooLowMessage)
    }
}
