/*
 * Models why a refund failed, as one subclass per reason; each subclass carries a single
 * human-readable description string. Every subclass has three ways in: the raw string, a numeric
 * message id translated through Translations with the Device source, or no message at all, in
 * which case an ErrorMessages id for that reason is translated. Only the description crosses a
 * parcel, so the text is fixed at the time it is created. toString gives the type name alone.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import app.cardpayment.ErrorMessages
import cardreader.Translations
import com.torlatro.sdk.ui.FailureReason

/**
 * Refund failure reasons.
 */
sealed class RefundFailureReason : FailureReason {

    /**
     * The refund has failed.
     *
     */
    class Failed(val description: String) : RefundFailureReason() {
        /**
         * Translates the numeric id to text and keeps only the result, so a parcelled copy carries
         * the translated text rather than the id.
         */
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * Passes ErrorMessages.refundFailed to the Int overload above, which is the only
         * two-argument constructor, so these ErrorMessages values are numeric message ids.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.refundFailed,
            translations
        )

        companion object CREATOR : Parcelable.Creator<Failed> {
            // Reads back the one string written by writeToParcel. A null parcel or a null string
            // gives null instead of an instance.
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { Failed(it) }

            override fun newArray(size: Int) = arrayOfNulls<Failed>(size)
        }

        override fun describeContents() = 0

        /**
         * The description is the only state, so it is the whole payload; the reader in CREATOR
         * must stay a single readString to match.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        /**
         * Leaves out the description, so logs show which reason occurred but not its text.
         */
        override fun toString(): String {
            return "Failed"
        }
    }

    /**
     * The merchant is not authorized to issue the refund.
     *
     */
    class NotAuthorized internal constructor(val description: String) : RefundFailureReason() {
        /**
         * The string constructor is internal, so code outside the module builds this reason only
         * from a message id or the default.
         */
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.refundNotAuthorized.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.refundNotAuthorized,
            translations
        )

        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            // CREATOR sits in the same class, so it can still call the internal string constructor
            // when restoring from a parcel.
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { NotAuthorized(it) }

            override fun newArray(size: Int) = arrayOfNulls<NotAuthorized>(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun toString(): String {
            return "NotAuthorized"
        }
    }

    /**
     * The cardpayment specified wasn't found.
     *
     */
    class NotFound(val description: String) : RefundFailureReason() {
        /**
         * Unlike most siblings, the string constructor here is public, so callers may pass
         * ready-made text without translating it.
         */
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.refundNotFound.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.refundNotFound,
            translations
        )

        companion object CREATOR : Parcelable.Creator<NotFound> {
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { NotFound(it) }

            override fun newArray(size: Int) = arrayOfNulls<NotFound>(size)
        }

        override fun describeContents() = 0

        /**
         * The parcel holds just the description; a missing string on read makes CREATOR return
         * null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun toString(): String {
            return "NotFound"
        }
    }

    /**
     * Refunds are not supported for the payment reference specified.
     *
     */
    class NotRefundable(val description: String) : RefundFailureReason() {
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * Uses the same ErrorMessages.refundFailed id as Failed, so the default text is identical,
         * and the two differ only in type and toString.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.refundFailed,
            translations
        )

        companion object CREATOR : Parcelable.Creator<NotRefundable> {
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { NotRefundable(it) }

            override fun newArray(size: Int) = arrayOfNulls<NotRefundable>(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        /**
         * Callers that need the specific reason should check the type rather than the description,
         * which may match Failed.
         */
        override fun toString(): String {
            return "NotRefundable"
        }
    }

    /**
     * Partial refunds not supported.
     *
     */
    class PartialRefundNotSupported internal constructor(val description: String) :
        RefundFailureReason() {
        /**
         * The string constructor is internal; public callers go through a message id or the
         * default.
         */
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.partialRefundNotSupported.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.partialRefundNotSupported,
            translations
        )

        companion object CREATOR :
            Parcelable.Creator<PartialRefundNotSupported> {
            // A null parcel or string yields null; otherwise the stored description is restored
            // unchanged, without translating it again.
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { PartialRefundNotSupported(it) }

            override fun newArray(size: Int) = arrayOfNulls<PartialRefundNotSupported>(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun toString(): String {
            return "PartialRefundNotSupported"
        }
    }

    /**
     * Payment has already been refunded.
     *
     */
    class AlreadyRefunded internal constructor(val description: String) : RefundFailureReason() {
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.alreadyRefunded.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.alreadyRefunded,
            translations
        )

        companion object CREATOR : Parcelable.Creator<AlreadyRefunded> {
            // Restores through the internal string constructor, which this companion can reach.
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { AlreadyRefunded(it) }

            override fun newArray(size: Int) = arrayOfNulls<AlreadyRefunded>(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        /**
         * Returns the type name only; the description is not included.
         */
        override fun toString(): String {
            return "AlreadyRefunded"
        }
    }

    /**
     * Refund amount too high.
     *
     */
    class AmountTooHigh internal constructor(val description: String) : RefundFailureReason() {
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.refundAmountTooHigh.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.refundAmountTooHigh,
            translations
        )

        companion object CREATOR : Parcelable.Creator<AmountTooHigh> {
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { AmountTooHigh(it) }

            override fun newArray(size: Int) = arrayOfNulls<AmountTooHigh>(size)
        }

        override fun describeContents() = 0

        /**
         * Writes the description only, matching the single readString in CREATOR.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun toString(): String {
            return "AmountTooHigh"
        }
    }

    /**
     * We have insufficient credit to allow the refund.
     *
     */
    class InsufficientFunds internal constructor(val description: String) : RefundFailureReason() {
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.insufficientFunds.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.insufficientFunds,
            translations
        )

        companion object CREATOR :
            Parcelable.Creator<InsufficientFunds> {
            // A null parcel or string yields null instead of an instance.
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { InsufficientFunds(it) }

            override fun newArray(size: Int) = arrayOfNulls<InsufficientFunds>(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun toString(): String {
            return "InsufficientFunds"
        }
    }

    /**
     * The refund has expired.
     *
     */
    class RefundExpired internal constructor(val description: String) : RefundFailureReason() {
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.refundExpired.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.refundExpired,
            translations
        )

        companion object CREATOR : Parcelable.Creator<RefundExpired> {
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { RefundExpired(it) }

            override fun newArray(size: Int) = arrayOfNulls<RefundExpired>(size)
        }

        override fun describeContents() = 0

        /**
         * Writes the description only; nothing else about the reason is parcelled.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun toString(): String {
            return "RefundExpired"
        }
    }

    /**
     * A technical error.
     *
     */
    class TechnicalError internal constructor(val description: String) : RefundFailureReason() {
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.technicalError.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.technicalError,
            translations
        )

        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            // Restores the already translated description as stored, without calling Translations
            // again.
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { TechnicalError(it) }

            override fun newArray(size: Int) = arrayOfNulls<TechnicalError>(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun toString(): String {
            return "TechnicalError"
        }
    }

    /**
     * A network error.
     *
     */
    class NetworkError internal constructor(val description: String) : RefundFailureReason() {
        constructor(description: Int, translations: Translations) : this(
            translations.translate(
                Translations.TranslationSource.Device, description
            )
        )

        /**
         * The default text comes from ErrorMessages.networkError.
         */
        constructor(translations: Translations) : this(
            description = ErrorMessages.networkError,
            translations
        )

        companion object CREATOR : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(source: Parcel?) =
                source?.readString()?.let { NetworkError(it) }

            override fun newArray(size: Int) = arrayOfNulls<NetworkError>(size)
        }

        override fun describeContents() = 0

        /**
         * Writes the description only, matching the single readString in CREATOR.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun toString(): String {
            return "NetworkError"
        }
    }
}
