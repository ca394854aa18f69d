/*
 * Defines the closed set of QR payment failure reasons as Parcelable FailureReason values that can
 * be put in Bundles or Intents. AboveMaximum and BelowMinimum carry an amount, written as one
 * long. The other variants are singletons that write a single placeholder int, which their CREATOR
 * reads back and discards before returning the same instance. Each variant's toString appends its
 * own name to the base tag, giving tags such as PayPalQrcPaymentFailureReason#Timeout. Parcel
 * reads must match writes in order and type, so any field added to a variant has to be written and
 * read in the same sequence.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.ui.FailureReason

/**
 * Because the class is sealed, a when over these reasons can be exhaustive without an else branch.
 */
sealed class PayPalQrcPaymentFailureReason : Parcelable, FailureReason {
    /**
     * Every variant reuses this base tag through super.toString(), so changing it renames all of
     * them.
     */
    override fun toString(): String = "PayPalQrcPaymentFailureReason"

    /**
     * amount is private, so outside this class it survives only through writeToParcel and CREATOR;
     * no range is checked on it.
     */
    class AboveMaximum(private val amount: Long) : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#AboveMaximum"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // This long is the only value written for this variant, and createFromParcel reads it
            // back with readLong, so an amount of 150000 round-trips unchanged.
            dest.writeLong(amount)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AboveMaximum> {
                override fun createFromParcel(parcel: Parcel): AboveMaximum {
                return AboveMaximum(parcel.readLong())
            }

                override fun newArray(size: Int): Array<AboveMaximum?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Uses the same parcel layout as AboveMaximum, one long, and differs from it only in class and
     * tag.
     */
    class BelowMinimum(private val amount: Long) : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#BelowMinimum"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(amount)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BelowMinimum> {
                override fun createFromParcel(parcel: Parcel): BelowMinimum {
                return BelowMinimum(parcel.readLong())
                }

                override fun newArray(size: Int): Array<BelowMinimum?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Singleton with no state, so createFromParcel hands back this same object rather than
     * building a new one.
     */
    object Timeout : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#Timeout"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes one placeholder int whose value carries no meaning; createFromParcel must
            // consume exactly this int so that data after it in the same parcel is read from the
            // right position.
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Timeout> {
            override fun createFromParcel(parcel: Parcel): Timeout {
                // The value is discarded; the read only keeps the parcel position in step with
                // writeToParcel.
                parcel.readInt()
                // Returning the singleton means reference checks such as reason === Timeout still
                // hold after a round trip.
                return Timeout
            }

            override fun newArray(size: Int): Array<Timeout?> = arrayOfNulls(size)
        }
    }

    /**
     * Same placeholder-int layout and singleton round trip as Timeout; only the class and tag
     * differ.
     */
    object TechnicalError : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#TechnicalError"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<TechnicalError> {
            override fun createFromParcel(parcel: Parcel): TechnicalError {
                parcel.readInt()
                return TechnicalError
            }

            override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
        }
    }

    /**
     * Same placeholder-int layout as Timeout.
     */
    object NetworkError : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#NetworkError"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(parcel: Parcel): NetworkError {
                parcel.readInt()
                return NetworkError
            }

            override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
        }
    }

    /**
     * Same placeholder-int layout as Timeout.
     */
    object ActivationNotCompleted : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#ActivationNotCompleted"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivationNotCompleted> {
            override fun createFromParcel(parcel: Parcel): ActivationNotCompleted {
                parcel.readInt()
                return ActivationNotCompleted
            }

            override fun newArray(size: Int): Array<ActivationNotCompleted?> = arrayOfNulls(size)
        }
    }

    /**
     * Same placeholder-int layout as Timeout.
     */
    object LocationFetchFailed : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#LocationFetchFailed"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationFetchFailed> {
            override fun createFromParcel(parcel: Parcel): LocationFetchFailed {
                parcel.readInt()
                return LocationFetchFailed
            }

            override fun newArray(size: Int): Array<LocationFetchFailed?> = arrayOfNulls(size)
        }
    }

    /**
     * Same placeholder-int layout as Timeout.
     */
    object SellerDataError : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#SellerDataError"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SellerDataError> {
            override fun createFromParcel(parcel: Parcel): SellerDataError {
                parcel.readInt()
                return SellerDataError
            }

            override fun newArray(size: Int): Array<SellerDataError?> = arrayOfNulls(size)
        }
    }

    /**
     * Same placeholder-int layout as Timeout.
     */
    object FeatureNotEnabled : PayPalQrcPaymentFailureReason() {
        override fun toString(): String = "${super.toString()}#FeatureNotEnabled"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<FeatureNotEnabled> {
            override fun createFromParcel(parcel: Parcel): FeatureNotEnabled {
                parcel.readInt()
                return FeatureNotEnabled
            }

            override fun newArray(size: Int): Array<FeatureNotEnabled?> = arrayOfNulls(size)
        }
    }
}
