/*
 * Models the ways a card payment can fail as a sealed hierarchy, each case carrying the title and
 * message to show. Most cases also have a secondary constructor that reads both texts from the
 * device translations, picking one of four pairs: the unknown pair, the generic pair, the generic
 * title with the network error text, or the cancelled pair. The primary constructors let a caller
 * pass texts directly, which ServerErrorFailure and TransactionCancelledFailure pair with a
 * transaction id. The two amount limit failures have no translations constructor, so their texts,
 * amount and currency always come from the caller. WithAmount and WithGradient mark the cases that
 * carry extra data or a display hint.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ErrorMessages
import cardreader.Translations
import cardreader.Translations.TranslationSource
import java.util.Currency

/**
 * Why a card payment did not complete, with the title and message shown for it. The subtypes are
 * the closed set the payment result is mapped from; each has a constructor that takes its texts
 * from the device translations, and server errors also carry the texts the backend sent.
 */
sealed class FailureReason(val title: String, val message: String) {
    /** A failure whose message holds "%@" placeholders for [amount] in [currency]. */
    interface WithAmount {
        /**
         * Within this hierarchy only AboveMaximumFailure and BelowMinimumFailure implement this,
         * both taking the value straight from their primary constructor.
         */
        val amount: Long
        /**
         * A java.util.Currency, so only currencies the JVM knows by ISO 4217 code can be carried.
         */
        val currency: Currency
    }

    /** A failure shown on the gradient error background. */
    interface WithGradient

    /**
     * Prints only the subclass name, for example "NetworkFailure", so logging a failure writes
     * none of its translated title or message text.
     */
    override fun toString(): String = javaClass.simpleName

    class IllegalArgumentsFailure(title: String, message: String) : FailureReason(title, message) {
        /**
         * Both texts are translated once, when the object is built, and stored; a later language
         * change does not alter an existing instance.
         */
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    /**
     * Uses the generic pair rather than a reader-specific text, so a disconnect reads the same to
     * the user as a timeout or an abort.
     */
    class ReaderDisconnectedFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    /**
     * Shows the unknown pair; nothing in the text says which step failed.
     */
    class CantFetchDescriptorsFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    /**
     * One of three missing-command cases, with the two below; all show the same unknown texts, so
     * only the class name, as printed by toString, tells them apart.
     */
    class NoInitTransactionCommandFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    class NoCaptureGratuityCommandFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    class NoInitGratuityV3CommandFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    /**
     * Shows the generic pair, unlike the missing gratuity command cases above, which show the
     * unknown pair.
     */
    class GratuityErrorFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    /**
     * Shows the unknown pair.
     */
    class InitializationFailedFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    /**
     * Shows the generic pair.
     */
    class EmptyResponseFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    /**
     * Shows the unknown pair.
     */
    class EmptyContextFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    /**
     * Shows the generic pair.
     */
    class NoResultFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    /**
     * Shows the unknown pair.
     */
    class UnsupportedConversationFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    class NetworkFailure(title: String, message: String) : FailureReason(title, message) {
        /**
         * The only translations constructor that pairs the generic title with the networkError
         * text instead of a description.
         */
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.networkError)
        )
    }

    /**
     * Shows the generic pair.
     */
    class RequireBankVerificationFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    /**
     * This and the three classes below all show the unknown pair.
     */
    class EmptyConfigurationFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    class EmptyMinimumAmountFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    class PaymentMethodNotSupportedFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    class CurrencyNotSupportedFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.unknownTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.unknownDescription)
        )
    }

    /**
     * Shows the generic pair; no dedicated authorization text is used.
     */
    class NotAuthorizedFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    /**
     * The three cancellation cases share canceledLabel and canceledMessage, so the screen reads
     * the same whoever cancelled; only the type records it.
     */
    class UserCancelledFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.canceledLabel),
            translations.translate(TranslationSource.Device, ErrorMessages.canceledMessage)
        )
    }

    class ReaderCancelledFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.canceledLabel),
            translations.translate(TranslationSource.Device, ErrorMessages.canceledMessage)
        )
    }

    class CancelledFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.canceledLabel),
            translations.translate(TranslationSource.Device, ErrorMessages.canceledMessage)
        )
    }

    /**
     * Aborted, TimedOut, Interrupted and Closed all show the generic pair.
     */
    class AbortedFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    class TimedOutFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    class InterruptedFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    class ClosedFailure(title: String, message: String) : FailureReason(title, message) {
        constructor(translations: Translations) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription)
        )
    }

    /** The backend declined or failed the transaction; title and message are the backend's. */
    class ServerErrorFailure(
        title: String,
        description: String,
        val result: String?,
        val transactionId: String?,
    ) : FailureReason(title, description), WithGradient {
        /**
         * Used when no backend texts are at hand: the generic pair fills title and description,
         * result is set to null, and the transaction id is passed through as given, possibly null.
         */
        constructor(translations: Translations, transactionId: String?) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription),
            null,
            transactionId
        )
    }

    /** The transaction was cancelled after it was created on the backend. */
    class TransactionCancelledFailure(
        title: String,
        message: String,
        val transactionId: String?,
    ) : FailureReason(title, message) {
        /**
         * Same fallback as ServerErrorFailure but with no result field; unlike that class it does
         * not implement WithGradient.
         */
        constructor(translations: Translations, transactionId: String?) : this(
            translations.translate(TranslationSource.Device, ErrorMessages.genericTitle),
            translations.translate(TranslationSource.Device, ErrorMessages.genericDescription),
            transactionId
        )
    }

    /**
     * No translations constructor: the caller must supply a message whose placeholders match the
     * amount and currency given here.
     */
    class AboveMaximumFailure(
        title: String,
        message: String,
        override val amount: Long,
        override val currency: Currency,
    ) : FailureReason(title, message), WithAmount

    /**
     * Same shape as AboveMaximumFailure; the two differ only by type, so code handling them must
     * check the class.
     */
    class BelowMinimumFailure(
        title: String,
        message: String,
        override val amount: Long,
        override val currency: Currency,
    ) : FailureReason(title, message), WithAmount
}
