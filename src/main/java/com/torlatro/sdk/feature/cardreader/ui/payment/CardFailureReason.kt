/*
 * Lists the ways a card payment can fail as a closed set of subtypes, each of which can be written
 * to and recreated from an Android Parcel. Most subtypes carry no state, so they write nothing,
 * and their creators return a fresh instance without reading. TechnicalError is the only one with
 * fields. It writes a description followed by an optional transaction id, and its creator must
 * read them back in that same order.
 */
package com.torlatro.sdk.feature.cardreader.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.ui.FailureReason

/**
 * Reasons why a payment might have failed.
 */
sealed class CardFailureReason : FailureReason {

    /**
     * A network error occurred.
     */
    class NetworkError: CardFailureReason() {

        /**
         * Zero declares that the parcel holds no file descriptors.
         */
        override fun describeContents() = 0

        /**
         * There are no fields, so nothing is written. The creator below builds a new instance
         * without reading, which leaves the parcel position unchanged.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        /**
         * A companion named CREATOR gives the class the static CREATOR field that Android looks up
         * by reflection when rebuilding this type from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(source: Parcel?): NetworkError = NetworkError()

            override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
        }
    }

    /**
     * The transaction was not authorized.
     */
    class NotAuthorized: CardFailureReason() {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(source: Parcel?): NotAuthorized = NotAuthorized()

            override fun newArray(size: Int): Array<NotAuthorized?> = arrayOfNulls(size)
        }
    }

    /**
     * There was an error during payment.
     *
     * @property description A description of the error.
     * @property transactionId The id of the transaction, if any.
     */
    class TechnicalError(
        private val description: String,
        private val transactionId: String? = null
    ) : CardFailureReason() {

        /**
         * The transaction id comes first and prints as "null" when absent.
         */
        override fun toString() = "TechnicalError[${transactionId}, description=$description]"

        /**
         * The order matters: createFromParcel reads the description first, then the transactionId.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
            dest.writeString(transactionId)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            /**
             * Returns null instead of an instance when the source is null or the description reads
             * back as null. In that case the transaction id is never read.
             */
            override fun createFromParcel(source: Parcel?): TechnicalError? {
                if (source != null) {
                    val description = source.readString()
                    if (description != null) {
                        // A null transaction id round-trips as null, because writeString accepts
                        // null.
                        val transactionId = source.readString()
                        return TechnicalError(description, transactionId)
                    }
                }
                return null
            }

            override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
        }
    }

    /**
     * The payment amount was above the maximum limit.
     */
    class AboveMaximum: CardFailureReason() {

        override fun describeContents() = 0

        /**
         * Follows the same stateless pattern as NetworkError: nothing is written and nothing is
         * read.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<AboveMaximum> {
            override fun createFromParcel(source: Parcel?): AboveMaximum = AboveMaximum()

            override fun newArray(size: Int): Array<AboveMaximum?> = arrayOfNulls(size)
        }
    }

    /**
     * The payment amount was below the minimum limit.
     */
    class BelowMinimum: CardFailureReason() {

        override fun describeContents() = 0

        /**
         * Stateless like the other reasons, so the creator needs no data from the parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<BelowMinimum> {
            override fun createFromParcel(source: Parcel?): BelowMinimum = BelowMinimum()

            override fun newArray(size: Int): Array<BelowMinimum?> = arrayOfNulls(size)
        }
    }

    /**
     * An argument was illegal.
     */
    class IllegalArguments: CardFailureReason() {

        override fun describeContents() = 0

        /**
         * Stateless like the other reasons, so the creator needs no data from the parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<IllegalArguments> {
            override fun createFromParcel(source: Parcel?): IllegalArguments = IllegalArguments()

            override fun newArray(size: Int): Array<IllegalArguments?> = arrayOfNulls(size)
        }
    }
}
