package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.PaymentConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityAmountValidator

/**
 * Validates the entered gratuity amount with specific [gratuity.GratuityMode]
 */
interface GratuityValidator {

    /**
     * Every result keeps the original config to fall back on; only Valid and Skipped also carry an
     * updated one.
     */
    sealed class GratuityResult {

        abstract val original: PaymentConfig

        class Unchanged(override val original: PaymentConfig) : GratuityResult()
        class Valid(val updated: PaymentConfig, override val original: PaymentConfig) : GratuityResult()
        class Skipped(val updated: PaymentConfig, override val original: PaymentConfig) : GratuityResult()
        /**
         * TooLow and TooHigh carry the resulting total amount, not the gratuity alone.
         */
        class TooLow(val gratuity: Long, override val original: PaymentConfig) : GratuityResult()
        class TooHigh(val gratuity: Long, override val original: PaymentConfig) : GratuityResult()
    }

    /**
     * Validates an entered [gratuity] amount for a specific [transaction]
     */
    fun validate(transaction: PaymentConfig, gratuity: Long?, readerModel: ReaderModel): GratuityResult

    /**
     * Provides instances of a configured [GratuityValidator] implementation
     */
    companion object {

        /**
         * @return a new instance of a configured [GratuityValidator] implementation
         */
        fun create(): GratuityValidator {
            return GratuityValidatorImpl(GratuityAmountValidator.create())
        }
    }
}
