/*
 * Lists the five ways retrieving a payment request can fail, each as a Parcelable singleton using
 * the same one-int layout as RefundFailureReason. The private constructor limits the cases to
 * these nested objects. Some names, such as NotFound and NetworkError, match objects in
 * RefundFailureReason but are separate classes. Because every object writes the same single int,
 * only the creator that reads the parcel decides which class comes back.
 */
package com.torlatro.sdk.feature.qrc.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * The result of a failed refund retrieval.
 */
sealed class RetrieveFailureReason private constructor() : Parcelable {

    /**
     * Operation is not authenticated, refund is not possible.
     */
    object NotAuthenticated : RetrieveFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<NotAuthenticated> = NotAuthenticatedCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes one int that the creator reads back and discards. Both sides must stay in
            // step or later values in the parcel shift.
            dest.writeInt(1)
        }

        /**
         * Zero because no file descriptors are held.
         */
        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class NotAuthenticatedCreator : Parcelable.Creator<NotAuthenticated> {

            /**
             * @exclude
             */
            override fun createFromParcel(parcel: Parcel): NotAuthenticated {
                // The int is read to advance the position and is not checked.
                parcel.readInt()
                // Returns the singleton, so `===` and `when` work after unparceling.
                return NotAuthenticated
            }

            /**
             * @exclude
             */
            override fun newArray(size: Int): Array<NotAuthenticated?> = arrayOfNulls(size)
        }
    }

    /**
     * Operation is not authorized for this user, refund is not possible.
     */
    object NotAuthorized : RetrieveFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<NotAuthorized> = NotAuthorizedCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Same one-int layout as the other cases.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class NotAuthorizedCreator : Parcelable.Creator<NotAuthorized> {

            override fun createFromParcel(parcel: Parcel): NotAuthorized {
                // Consumes the marker without checking its value.
                parcel.readInt()
                return NotAuthorized
            }

            override fun newArray(size: Int): Array<NotAuthorized?> = arrayOfNulls(size)
        }
    }

    /**
     * No payment request found with the provided reference.
     */
    object NotFound : RetrieveFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<NotFound> = NotFoundCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only the marker is written. No reference is carried for the request that was not
            // found.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class NotFoundCreator : Parcelable.Creator<NotFound> {

            override fun createFromParcel(parcel: Parcel): NotFound {
                // Reads the marker and returns the shared NotFound instance.
                parcel.readInt()
                return NotFound
            }

            override fun newArray(size: Int): Array<NotFound?> = arrayOfNulls(size)
        }
    }

    /**
     * A technical error happened. Retrieval of the payment request could not be completed.
     */
    object TechnicalError : RetrieveFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<TechnicalError> = TechnicalErrorCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Marker int only. No details of the error cross the parcel.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class TechnicalErrorCreator : Parcelable.Creator<TechnicalError> {

            override fun createFromParcel(parcel: Parcel): TechnicalError {
                // Discards the marker and returns the singleton.
                parcel.readInt()
                return TechnicalError
            }

            override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
        }
    }

    /**
     * Network error happened. Retrieval of the payment request is not possible at the moment.
     */
    object NetworkError : RetrieveFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<NetworkError> = NetworkErrorCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the same single marker int as the other cases.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class NetworkErrorCreator : Parcelable.Creator<NetworkError> {

            override fun createFromParcel(parcel: Parcel): NetworkError {
                // Reads past the marker and returns the shared NetworkError instance.
                parcel.readInt()
                return NetworkError
            }

            /**
             * Typed array for Parcel, with slots left null until elements are read.
             */
            override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
        }
    }
}
