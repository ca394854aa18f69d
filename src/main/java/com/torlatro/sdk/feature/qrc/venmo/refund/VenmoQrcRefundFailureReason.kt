/*
 * Defines the closed set of twelve refund failure outcomes for Venmo QR code transactions, as
 * values that can be passed between Android components in a Parcel and used wherever a
 * FailureReason is expected. No subtype carries data of its own: each fixes its label in its
 * constructor call, and only toString reads that label. Writing a subtype puts a single marker int
 * into the parcel. Its CREATOR reads that int back and builds a fresh instance, so the concrete
 * class, not the parcel content, decides which reason comes back. Because the class is sealed, a
 * when over these subtypes can be exhaustive without an else branch.
 */
package com.torlatro.sdk.feature.qrc.venmo.refund

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.ui.FailureReason

/**
 * The label is private and is never parcelled. After unparceling it is restored only because each
 * subtype passes its own fixed string to this constructor.
 */
sealed class VenmoQrcRefundFailureReason(private val label: String) : Parcelable,
    FailureReason {
    /**
     * Example: Cancelled().toString() gives "VenmoQrcRefundFailureReason#Cancelled". The prefix
     * keeps log output apart from the retrieve failures, which reuse labels such as NotFound.
     */
    override fun toString(): String = "VenmoQrcRefundFailureReason#$label"

    /**
     * Subtypes are plain classes, not objects, and none overrides equals, so two Cancelled
     * instances compare unequal with ==. Use an is check to tell which reason you hold.
     */
    class Cancelled : VenmoQrcRefundFailureReason("Cancelled") {
        /**
         * Returning 0 declares no file descriptors in the parcel content, which holds because only
         * one int is written.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The value 1 is a marker that createFromParcel reads and ignores. Keep this write and
            // that read paired: removing only one of them shifts the read position for whatever
            // the surrounding parcel holds next.
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<Cancelled> =
                object : Parcelable.Creator<Cancelled> {
                    override fun createFromParcel(parcel: Parcel): Cancelled {
                        // Consumes the marker int written by writeToParcel, so the parcel position
                        // is correct for any data that follows.
                        parcel.readInt()
                        return Cancelled()
                    }

                    // Returns a nullable array of the requested size, as Parcelable.Creator
                    // requires for typed arrays of this subtype.
                    override fun newArray(size: Int): Array<Cancelled?> = arrayOfNulls(size)
                }

        }
    }

    /**
     * Uses the same one-int format as Cancelled. Each new subtype needs its own CREATOR because
     * the creator is looked up on the concrete class, not on the sealed parent.
     */
    class NotAuthenticated : VenmoQrcRefundFailureReason("NotAuthenticated") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<NotAuthenticated> =
                object : Parcelable.Creator<NotAuthenticated> {
                    override fun createFromParcel(parcel: Parcel): NotAuthenticated {
                        // The marker's value is not checked, so a parcel written with any int here
                        // still yields NotAuthenticated.
                        parcel.readInt()
                        return NotAuthenticated()
                    }

                    override fun newArray(size: Int): Array<NotAuthenticated?> =
                        arrayOfNulls(size)
                }
        }
    }

    class NotAuthorized : VenmoQrcRefundFailureReason("NotAuthorized") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<NotAuthorized> =
                object : Parcelable.Creator<NotAuthorized> {
                    override fun createFromParcel(parcel: Parcel): NotAuthorized {
                        parcel.readInt()
                        return NotAuthorized()
                    }

                    override fun newArray(size: Int): Array<NotAuthorized?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * The refund mapping extension produces a new instance of this class from
     * RefundFailureReason.AlreadyRefunded; every mapped subtype is created fresh on each call.
     */
    class AlreadyRefunded : VenmoQrcRefundFailureReason("AlreadyRefunded") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<AlreadyRefunded> =
                object : Parcelable.Creator<AlreadyRefunded> {
                    override fun createFromParcel(parcel: Parcel): AlreadyRefunded {
                        parcel.readInt()
                        return AlreadyRefunded()
                    }

                    override fun newArray(size: Int): Array<AlreadyRefunded?> = arrayOfNulls(size)
                }
        }
    }

    class NotFound : VenmoQrcRefundFailureReason("NotFound") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<NotFound> =
                object : Parcelable.Creator<NotFound> {
                    override fun createFromParcel(parcel: Parcel): NotFound {
                        parcel.readInt()
                        return NotFound()
                    }

                    override fun newArray(size: Int): Array<NotFound?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * The refund mapping extension produces this subtype from RefundFailureReason.AmountTooHigh.
     */
    class AmountTooHigh : VenmoQrcRefundFailureReason("AmountTooHigh") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<AmountTooHigh> =
                object : Parcelable.Creator<AmountTooHigh> {
                    override fun createFromParcel(parcel: Parcel): AmountTooHigh {
                        parcel.readInt()
                        return AmountTooHigh()
                    }

                    override fun newArray(size: Int): Array<AmountTooHigh?> = arrayOfNulls(size)
                }

        }
    }

    /**
     * Example: toString here gives "VenmoQrcRefundFailureReason#PartialRefundNotSupported".
     */
    class PartialRefundNotSupported : VenmoQrcRefundFailureReason("PartialRefundNotSupported") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<PartialRefundNotSupported> =
                object : Parcelable.Creator<PartialRefundNotSupported> {
                    override fun createFromParcel(parcel: Parcel): PartialRefundNotSupported {
                        parcel.readInt()
                        return PartialRefundNotSupported()
                    }

                    override fun newArray(size: Int): Array<PartialRefundNotSupported?> =
                        arrayOfNulls(size)
                }

        }
    }

    /**
     * Produced by the refund mapping extension from RefundFailureReason.InsufficientFunds.
     */
    class InsufficientFunds : VenmoQrcRefundFailureReason("InsufficientFunds") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<InsufficientFunds> =
                object : Parcelable.Creator<InsufficientFunds> {
                    override fun createFromParcel(parcel: Parcel): InsufficientFunds {
                        parcel.readInt()
                        return InsufficientFunds()
                    }

                    override fun newArray(size: Int): Array<InsufficientFunds?> = arrayOfNulls(size)
                }
        }
    }

    class RefundExpired : VenmoQrcRefundFailureReason("RefundExpired") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<RefundExpired> =
                object : Parcelable.Creator<RefundExpired> {
                    override fun createFromParcel(parcel: Parcel): RefundExpired {
                        parcel.readInt()
                        return RefundExpired()
                    }

                    override fun newArray(size: Int): Array<RefundExpired?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Distinct from the retrieve TechnicalError in the other sealed hierarchy. The two share a
     * label but neither is an instance of the other.
     */
    class TechnicalError : VenmoQrcRefundFailureReason("TechnicalError") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<TechnicalError> =
                object : Parcelable.Creator<TechnicalError> {
                    override fun createFromParcel(parcel: Parcel): TechnicalError {
                        parcel.readInt()
                        return TechnicalError()
                    }

                    override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Produced by the refund mapping extension from RefundFailureReason.NetworkError.
     */
    class NetworkError : VenmoQrcRefundFailureReason("NetworkError") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<NetworkError> =
                object : Parcelable.Creator<NetworkError> {
                    override fun createFromParcel(parcel: Parcel): NetworkError {
                        parcel.readInt()
                        return NetworkError()
                    }

                    override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * The refund mapping extension creates this subtype from RefundFailureReason.Failed.
     * Cancelled, by contrast, has no branch in that mapping.
     */
    class Failed : VenmoQrcRefundFailureReason("Failed") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<Failed> =
                object : Parcelable.Creator<Failed> {
                    override fun createFromParcel(parcel: Parcel): Failed {
                        parcel.readInt()
                        return Failed()
                    }

                    override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
                }
        }
    }
}
