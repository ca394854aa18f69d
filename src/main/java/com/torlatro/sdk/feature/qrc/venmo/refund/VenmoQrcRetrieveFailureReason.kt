/*
 * Defines the closed set of five reasons why fetching a Venmo QR code transaction can fail, as
 * Parcelable FailureReason values that mirror the refund failure hierarchy in shape. Each subtype
 * writes one marker int and reads it back through its own static CREATOR to rebuild a fresh,
 * data-free instance. The label is fixed per subtype and shows up only through toString.
 */
package com.torlatro.sdk.feature.qrc.venmo.refund

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.ui.FailureReason

/**
 * Reason for failing to retrieve a Venmo QR Code Transaction
 */
sealed class VenmoQrcRetrieveFailureReason(private val label: String) : Parcelable,
    FailureReason {
    /**
     * Example: NotFound().toString() gives "VenmoQrcRetrieveFailureReason#NotFound". The prefix
     * keeps it apart from the refund hierarchy's NotFound.
     */
    override fun toString(): String = "VenmoQrcRetrieveFailureReason#$label"

    /**
     * No subtype overrides equals, so instances compare by identity. Use is checks to match a
     * reason.
     */
    class NotAuthenticated : VenmoQrcRetrieveFailureReason("NotAuthenticated") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The marker 1 is ignored on read, but it must still be written, because
            // createFromParcel consumes one int from the parcel.
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<NotAuthenticated> =
                object : Parcelable.Creator<NotAuthenticated> {
                    override fun createFromParcel(parcel: Parcel): NotAuthenticated {
                        // Reads and discards the marker so the parcel position stays aligned with
                        // what writeToParcel produced.
                        parcel.readInt()
                        return NotAuthenticated()
                    }

                    // Creates the typed, null-filled array that Parcelable.Creator needs for
                    // arrays of this subtype.
                    override fun newArray(size: Int): Array<NotAuthenticated?> =
                        arrayOfNulls(size)
                }
        }
    }

    class NotAuthorized : VenmoQrcRetrieveFailureReason("NotAuthorized") {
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
     * Same one-int format as the other subtypes. A new subtype has to copy the describeContents,
     * writeToParcel and CREATOR trio.
     */
    class NotFound : VenmoQrcRetrieveFailureReason("NotFound") {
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

    class TechnicalError : VenmoQrcRetrieveFailureReason("TechnicalError") {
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
     * The sealed parent lists exactly these five subtypes, so a when over retrieve failures needs
     * one branch per subtype.
     */
    class NetworkError : VenmoQrcRetrieveFailureReason("NetworkError") {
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
}
