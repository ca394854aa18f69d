/*
 * Models why retrieving a card payment failed, as four Parcelable cases that each carry only a
 * user-facing description. Each case can be built from a ready string, from a string resource id
 * translated through Translations with the Device source, or from Translations alone. That last
 * form picks a fixed ErrorMessages id for the case. Parceling writes just the description, and
 * each CREATOR rebuilds its own case from it, so the subclass type depends on which CREATOR reads
 * the parcel.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import app.cardpayment.ErrorMessages
import cardreader.Translations
import com.torlatro.sdk.ui.FailureReason

sealed class RetrieveCardPaymentFailureReason : FailureReason, Parcelable {

    abstract val description: String

    class TechnicalError(
        override val description: String
    ) : RetrieveCardPaymentFailureReason() {

        /**
         * Translation happens once, at construction; the stored description is the translated
         * text, so a parceled copy keeps that text as it is.
         */
        constructor(description: Int, translations: Translations) : this(
            translations.translate(Translations.TranslationSource.Device, description)
        )

        /**
         * Uses ErrorMessages.technicalError as the resource id, going through the Int constructor
         * above.
         */
        constructor(translations: Translations) : this(ErrorMessages.technicalError, translations)

        override fun toString(): String {
            return "TechnicalError"
        }

        /**
         * Only the description is written, so the matching createFromParcel must read exactly this
         * one string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TechnicalError> {

            /**
             * A null parcel, or a null string read from it, makes the elvis return null from the
             * whole function, so no TechnicalError is built without a description.
             */
            override fun createFromParcel(source: Parcel?): TechnicalError? {
                return TechnicalError(
                    source?.readString() ?: return null
                )
            }

            override fun newArray(size: Int): Array<TechnicalError?> {
                return arrayOfNulls(size)
            }
        }
    }

    class NotFound(
        override val description: String
    ) : RetrieveCardPaymentFailureReason() {

        constructor(description: Int, translations: Translations) : this(
            translations.translate(Translations.TranslationSource.Device, description)
        )

        /**
         * Same pattern as TechnicalError, with ErrorMessages.notFound as the id.
         */
        constructor(translations: Translations) : this(ErrorMessages.notFound, translations)

        override fun toString(): String {
            return "NotFound"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NotFound> {

            override fun createFromParcel(source: Parcel?): NotFound? {
                return NotFound(
                    source?.readString() ?: return null
                )
            }

            override fun newArray(size: Int): Array<NotFound?> {
                return arrayOfNulls(size)
            }
        }
    }

    class NotAuthorized(
        override val description: String
    ) : RetrieveCardPaymentFailureReason() {

        constructor(description: Int, translations: Translations) : this(
            translations.translate(Translations.TranslationSource.Device, description)
        )

        /**
         * Same pattern, with ErrorMessages.notAuthorized as the id.
         */
        constructor(translations: Translations) : this(ErrorMessages.notAuthorized, translations)

        override fun toString(): String {
            return "NotAuthorized"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NotAuthorized> {

            override fun createFromParcel(source: Parcel?): NotAuthorized? {
                return NotAuthorized(
                    source?.readString() ?: return null
                )
            }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }
    }

    class NetworkError(
        override val description: String
    ) : RetrieveCardPaymentFailureReason() {

        constructor(description: Int, translations: Translations) : this(
            translations.translate(Translations.TranslationSource.Device, description)
        )

        /**
         * Same pattern, with ErrorMessages.networkError as the id.
         */
        constructor(translations: Translations) : this(ErrorMessages.networkError, translations)

        override fun toString(): String {
            return "NetworkError"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NetworkError> {

            /**
             * As in the other cases, a null source or string yields null rather than a
             * NetworkError.
             */
            override fun createFromParcel(source: Parcel?): NetworkError? {
                return NetworkError(
                    source?.readString() ?: return null
                )
            }

            override fun newArray(size: Int): Array<NetworkError?> {
                return arrayOfNulls(size)
            }
        }
    }
}
