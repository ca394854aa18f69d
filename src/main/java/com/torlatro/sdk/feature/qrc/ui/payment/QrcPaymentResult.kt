/*
 * Wraps the outcome of a QR payment flow as a Parcelable result. Completed carries an optional
 * QrcPayment and Failed an optional FailureReason, each written as a single nested parcelable.
 * Each also implements the matching TorlatroResult interface.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.ui.FailureReason
import com.torlatro.sdk.ui.TorlatroResult

sealed class QrcPaymentResult : Parcelable {
    class Completed(private val payload: QrcPayment?) : QrcPaymentResult(), TorlatroResult.Completed<QrcPayment> {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeParcelable writes the class name before the payload, so a null payload
            // round-trips as null.
            parcel.writeParcelable(payload, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Completed> = (object : Parcelable.Creator<Completed> {
                override fun createFromParcel(parcel: Parcel): Completed {
                    // The class loader of Completed is passed so that the nested payload class can
                    // be resolved when unparcelling.
                    return Completed(parcel.readParcelable(Completed::class.java.classLoader))
                }

                override fun newArray(size: Int): Array<Completed?> = arrayOfNulls(size)
            })
        }
    }

    /**
     * With no argument the reason defaults to FailureReason.Unknown, but an explicit null is still
     * accepted and parcels as null.
     */
    class Failed(private val reason: FailureReason? = FailureReason.Unknown) : QrcPaymentResult(), TorlatroResult.Failed {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(reason, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Failed> = (object : Parcelable.Creator<Failed> {
                override fun createFromParcel(parcel: Parcel): Failed {
                    // If a null reason was written, readParcelable returns null, and that null is
                    // passed as is instead of the Unknown default.
                    return Failed(parcel.readParcelable(Failed::class.java.classLoader))
                }

                override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
            })
        }
    }
}
