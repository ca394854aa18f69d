/*
 * Models why a card payment failed. Each case carries a title and description plus a fixed
 * toString identifier. Most cases take a Translations and pass two ErrorMessages keys to the
 * secondary constructor, which translates both at construction time. The min/max amount cases, the
 * backend-cancel case and one ServerErrorFailure constructor take ready-made strings instead. Many
 * cases share the same key pair, so only the class and its toString tell them apart.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ErrorMessages
import cardreader.Translations
import cardreader.Translations.TranslationSource
import java.util.Currency

/**
 * The primary constructor takes already translated text; title and description cannot change once
 * built.
 */
sealed class PaymentFailureReason(val title: String, val description: String) {
    /**
     * Both Int keys are looked up eagerly with TranslationSource.Device, so the text reflects the
     * translations at the moment the failure is created.
     */
    constructor(title: Int, description: Int, translations: Translations) : this(
        translations.translate(TranslationSource.Device, title),
        translations.translate(TranslationSource.Device, description)
    )

    /**
     * toString returns a fixed identifier, separate from the translated title and description.
     */
    class InitializationFailedError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.initializationTitle, ErrorMessages.initializationDescription, translations) {
        override fun toString() = "InitializationFailed"
    }

    /**
     * This and many later cases share the unknownTitle/unknownDescription pair, so their texts are
     * identical and only the type or toString distinguishes them.
     */
    class EmptyContextError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "EmptyContext"
    }

    class CurrencyNotSupportedError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "CurrencyNotSupported"
    }

    class PaymentMethodNotSupportedError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "PaymentMethodNotSupported"
    }

    class EmptyConfigurationError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "EmptyConfiguration"
    }

    class EmptyMinimumAmountError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "EmptyMinimumAmount"
    }

    /**
     * Uses its own bankVerification key pair rather than the generic or unknown pair.
     */
    class RequireBankVerificationError(translations: Translations) :
        PaymentFailureReason(
            ErrorMessages.bankVerificationTitle,
            ErrorMessages.bankVerificationDescription,
            translations
        ) {
        override fun toString() = "RequireBankVerification"
    }

    class AuthRequiredError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "AuthRequired"
    }

    /**
     * Takes ready-made title and description strings rather than keys, and exposes the minimum
     * amount and its currency as public properties.
     */
    class BelowMinimumError(
        title: String,
        description: String,
        val minAmount: Long,
        val currency: Currency
    ) : PaymentFailureReason(title, description) {
        override fun toString() = "BelowMinimum"
    }

    /**
     * Unlike BelowMinimumError, the maximum amount and currency are private, so callers get only
     * the strings.
     */
    class AboveMaximumError(
        title: String,
        description: String,
        private val maxAmount: Long,
        private val currency: Currency
    ) : PaymentFailureReason(title, description) {
        override fun toString() = "AboveMaximum"
    }

    class SignatureCanceledError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.genericTitle, ErrorMessages.genericDescription, translations) {
        override fun toString() = "SignatureCanceled"
    }

    /**
     * Pairs the generic title with the unknown description, whereas SignatureCanceledError uses
     * the generic pair for both.
     */
    class SignatureTimeoutError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.genericTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "SignatureTimeout"
    }

    /**
     * Uses the gratuity canceled key pair, the same texts as GratuityCanceledByReaderError; the
     * two differ only in type and toString.
     */
    class CanceledByReaderError(translations: Translations) :
        PaymentFailureReason(
            ErrorMessages.gratuityCanceledTitle,
            ErrorMessages.gratuityCanceledDescription,
            translations
        ) {
        override fun toString() = "CanceledByReader"
    }

    class CanceledByUserError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.genericTitle, ErrorMessages.genericDescription, translations) {
        override fun toString() = "CanceledByUser"
    }

    /**
     * The toString identifier differs from the class name; code matching on the string must use
     * NetworkError.
     */
    class NetworkFailure(translations: Translations) :
        PaymentFailureReason(ErrorMessages.genericTitle, ErrorMessages.networkDescription, translations) {
        override fun toString() = "NetworkError"
    }

    class UnsupportedConversationError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "UnsupportedConversation"
    }

    /**
     * The toString identifier is EmptyPayload, not the class name.
     */
    class NoResultFailure(translations: Translations) : PaymentFailureReason(
        ErrorMessages.genericTitle, ErrorMessages.genericDescription,
        translations
    ) {
        override fun toString() = "EmptyPayload"
    }

    class EmptyResponseFailure(translations: Translations) : PaymentFailureReason(
        ErrorMessages.genericTitle, ErrorMessages.genericDescription,
        translations
    ) {
        override fun toString() = "EmptyResponse"
    }

    class InvalidArgumentsError(translations: Translations) : PaymentFailureReason(
        ErrorMessages.unknownTitle, ErrorMessages.unknownDescription,
        translations
    ) {
        override fun toString() = "InvalidArguments"
    }

    /**
     * Sent by InstallmentSessionRegistry when no option is chosen within its five-minute timeout.
     * It shares the gratuity timeout key pair with GratuityTimeoutError.
     */
    class InstallmentsTimeoutError(translations: Translations) :
        PaymentFailureReason(
            ErrorMessages.gratuityTimeoutTitle,
            ErrorMessages.gratuityTimeoutDescription,
            translations
        ) {
        override fun toString() = "InstallmentsTimeout"
    }

    class NoInitGratuityV3CommandError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "NoInitGratuityV3Command"
    }

    class GratuityCanceledByReaderError(translations: Translations) :
        PaymentFailureReason(
            ErrorMessages.gratuityCanceledTitle,
            ErrorMessages.gratuityCanceledDescription,
            translations
        ) {
        override fun toString() = "GratuityCanceledByReader"
    }

    class GratuityFailedError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "GratuityError"
    }

    class GratuityTimeoutError(translations: Translations) :
        PaymentFailureReason(
            ErrorMessages.gratuityTimeoutTitle,
            ErrorMessages.gratuityTimeoutDescription,
            translations
        ) {
        override fun toString() = "GratuityTimeout"
    }

    class NoCaptureGratuityCommandError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "NoCaptureGratuityCommand"
    }

    class NoInitTransactionCommandError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "NoInitTransactionCommand"
    }

    class CantFetchDescriptorsError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "CantFetchDescriptors"
    }

    class ReaderDisconnectedError(translations: Translations) :
        PaymentFailureReason(ErrorMessages.unknownTitle, ErrorMessages.unknownDescription, translations) {
        override fun toString() = "ReaderDisconnected"
    }

    /**
     * Has two constructors. One takes ready-made strings and a transaction id. The other
     * translates the backend title and generic description and leaves transactionId null. Both set
     * error, so it is always initialized.
     */
    class ServerErrorFailure : PaymentFailureReason {
        val error: String
        /**
         * Stays null unless the first constructor is used or the value is assigned afterwards,
         * since it is a var.
         */
        var transactionId: String? = null

        constructor(
            title: String,
            description: String,
            error: String,
            transactionId: String
        ) : super(title, description) {
            this.error = error
            this.transactionId = transactionId
        }

        constructor(translations: Translations, error: String) : super(
            ErrorMessages.backendTitle, ErrorMessages.genericDescription,
            translations
        ) {
            this.error = error
        }

        override fun toString() = "BackendError"
    }

    /**
     * Unlike ServerErrorFailure, both error and transactionId are required and immutable.
     */
    class CanceledByBackendError(
        title: String,
        description: String,
        val error: String,
        val transactionId: String
    ) : PaymentFailureReason(title, description) {
        override fun toString() = "CanceledByBackend"
    }
}
