/*
 * Models each reason a refund can fail as one of eleven singleton objects that can travel through
 * an Android Parcel. The private constructor limits the cases to the objects nested here, so a
 * `when` over them can be exhaustive. Each object writes one int when parceled, and its creator
 * reads that int back and returns the same singleton, so identity checks still hold after a round
 * trip. The int carries no meaning of its own. Which object comes back depends only on which
 * CREATOR reads the parcel, such as the one Parcel finds by class name in writeParcelable and
 * readParcelable.
 */
package com.torlatro.sdk.feature.qrc.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * The result of a failed refund.
 */
sealed class RefundFailureReason private constructor() : Parcelable {

    /**
     * Operation is not authenticated, refund is not possible.
     */
    object NotAuthenticated : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<NotAuthenticated> = NotAuthenticatedCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes a single int so the parceled form has a fixed size. createFromParcel consumes
            // exactly this int, and if one side dropped it, every value read after this one from
            // the same parcel would be shifted.
            dest.writeInt(1)
        }

        /**
         * Zero because the object holds no file descriptors or other special contents.
         */
        override fun describeContents(): Int = 0

        /** @exclude */
        class NotAuthenticatedCreator : Parcelable.Creator<NotAuthenticated> {

            /** @exclude */
            override fun createFromParcel(parcel: Parcel): NotAuthenticated {
                // The value is read only to move the parcel position past it and is never checked,
                // so any int here still yields NotAuthenticated.
                parcel.readInt()
                // Returns the existing singleton rather than a new instance, so `===` and `when`
                // branches behave the same before and after unparceling.
                return NotAuthenticated
            }

            /** @exclude */
            override fun newArray(size: Int): Array<NotAuthenticated?> = arrayOfNulls(size)
        }
    }

    /**
     * Operation is not authorized for this user, refund is not possible.
     */
    object NotAuthorized : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<NotAuthorized> = NotAuthorizedCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Same one-int layout as NotAuthenticated. Changing the write here means changing the
            // read in NotAuthorizedCreator to match.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class NotAuthorizedCreator : Parcelable.Creator<NotAuthorized> {

            override fun createFromParcel(parcel: Parcel): NotAuthorized {
                // Skips the marker int without checking it.
                parcel.readInt()
                // Hands back the singleton so identity is kept.
                return NotAuthorized
            }

            override fun newArray(size: Int): Array<NotAuthorized?> = arrayOfNulls(size)
        }
    }

    /**
     * Refund has already been taken for the payment request.
     */
    object AlreadyRefunded : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<AlreadyRefunded> = AlreadyRefundedCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // One int per object keeps the layout identical across cases, so the bytes alone
            // cannot tell AlreadyRefunded from any other case.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class AlreadyRefundedCreator : Parcelable.Creator<AlreadyRefunded> {

            override fun createFromParcel(parcel: Parcel): AlreadyRefunded {
                // Consumes the int written by writeToParcel and returns the singleton.
                parcel.readInt()
                return AlreadyRefunded
            }

            override fun newArray(size: Int): Array<AlreadyRefunded?> = arrayOfNulls(size)
        }
    }

    /**
     * No refundable payment request found with the provided reference.
     */
    object NotFound : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<NotFound> = NotFoundCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the same single int as every other case. The type comes from the creator that
            // reads it, not from this value.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class NotFoundCreator : Parcelable.Creator<NotFound> {

            override fun createFromParcel(parcel: Parcel): NotFound {
                // Reads past the marker so later values in the parcel stay aligned.
                parcel.readInt()
                return NotFound
            }

            override fun newArray(size: Int): Array<NotFound?> = arrayOfNulls(size)
        }
    }

    /**
     * Refund amount is higher than the original transaction amount
     */
    object AmountTooHigh : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<AmountTooHigh> = AmountTooHighCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Carries no amount. Only the fact of the failure crosses the parcel.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class AmountTooHighCreator : Parcelable.Creator<AmountTooHigh> {

            override fun createFromParcel(parcel: Parcel): AmountTooHigh {
                // Discards the marker and returns the shared AmountTooHigh instance.
                parcel.readInt()
                return AmountTooHigh
            }

            override fun newArray(size: Int): Array<AmountTooHigh?> = arrayOfNulls(size)
        }
    }

    /**
     * Partial return is not supported for this transaction type.
     */
    object PartialRefundNotSupported : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<PartialRefundNotSupported> = PartialRefundNotSupportedCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Single-int layout, matched by the one read in PartialRefundNotSupportedCreator.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class PartialRefundNotSupportedCreator : Parcelable.Creator<PartialRefundNotSupported> {

            override fun createFromParcel(parcel: Parcel): PartialRefundNotSupported {
                // Reads and ignores the int, then returns the singleton.
                parcel.readInt()
                return PartialRefundNotSupported
            }

            override fun newArray(size: Int): Array<PartialRefundNotSupported?> = arrayOfNulls(size)
        }
    }

    /**
     * Insufficient funds.
     */
    object InsufficientFunds : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<InsufficientFunds> = InsufficientFundsCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the marker int that InsufficientFundsCreator reads back.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class InsufficientFundsCreator : Parcelable.Creator<InsufficientFunds> {

            override fun createFromParcel(parcel: Parcel): InsufficientFunds {
                // Reads the marker so the parcel position stays aligned, then returns the
                // singleton.
                parcel.readInt()
                return InsufficientFunds
            }

            override fun newArray(size: Int): Array<InsufficientFunds?> = arrayOfNulls(size)
        }
    }

    /**
     * Refund not allowed because it expired.
     */
    object RefundExpired : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<RefundExpired> = RefundExpiredCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Single marker int, like every other case here.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class RefundExpiredCreator : Parcelable.Creator<RefundExpired> {

            override fun createFromParcel(parcel: Parcel): RefundExpired {
                // Discards the marker and returns the shared RefundExpired instance.
                parcel.readInt()
                return RefundExpired
            }

            override fun newArray(size: Int): Array<RefundExpired?> = arrayOfNulls(size)
        }
    }

    /**
     * A technical error happened. Refund could not be completed.
     */
    object TechnicalError : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<TechnicalError> = TechnicalErrorCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // No error details are written, so any cause behind the technical error is lost when
            // parceled.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class TechnicalErrorCreator : Parcelable.Creator<TechnicalError> {

            override fun createFromParcel(parcel: Parcel): TechnicalError {
                // Reads the marker and returns the singleton.
                parcel.readInt()
                return TechnicalError
            }

            override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
        }
    }

    /**
     * Network error happened. Refund is not possible at the moment.
     */
    object NetworkError : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<NetworkError> = NetworkErrorCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes only the marker int.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class NetworkErrorCreator : Parcelable.Creator<NetworkError> {

            override fun createFromParcel(parcel: Parcel): NetworkError {
                // Consumes the marker and returns the shared NetworkError instance.
                parcel.readInt()
                return NetworkError
            }

            override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
        }
    }

    /**
     * Some other error happened. Refund is not possible at the moment.
     */
    object Failed : RefundFailureReason() {

        @JvmField
        val CREATOR: Parcelable.Creator<Failed> = FailedCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes only the marker int, the same layout as every other case.
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class FailedCreator : Parcelable.Creator<Failed> {

            override fun createFromParcel(parcel: Parcel): Failed {
                // Reads and ignores the marker, then returns the singleton, keeping identity for
                // `when` checks.
                parcel.readInt()
                return Failed
            }

            override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
        }
    }
}
