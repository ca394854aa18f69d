/*
 * Describes how a PayPal QR-code refund flow ended, with only two Parcelable cases: Completed
 * holds the refund payload and Failed holds a refund failure reason. Each case writes its one
 * field as a nested Parcelable, and its CREATOR reads that same item back, so the two sides must
 * change together.
 */
package com.torlatro.sdk.feature.qrc.paypal.ui.refund

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.qrc.paypal.refund.PayPalQrcRefundFailureReason
import com.torlatro.sdk.feature.qrc.ui.refund.QrcRefund
import com.torlatro.sdk.ui.TorlatroResult

/**
 * Unlike the payment and retrieve results, this hierarchy has no Canceled case, and its
 * constructor is not private.
 */
sealed class PayPalQrcRefundResult : Parcelable {
    class Completed(private val payload: QrcRefund) : PayPalQrcRefundResult(),
        TorlatroResult.Completed<QrcRefund> {

        override fun toString(): String {
            return "${super.toString()}#Completed"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(payload, flags)
        }

        companion object CREATOR : Parcelable.Creator<Completed> {
            override fun createFromParcel(parcel: Parcel): Completed {
                // The !! throws if the parcel yields null where a QrcRefund was written;
                // Completed's class loader is used to resolve that class.
                return Completed(parcel.readParcelable(Completed::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Completed?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Failed(private val reason: PayPalQrcRefundFailureReason) : PayPalQrcRefundResult(),
        TorlatroResult.Failed {

        override fun toString(): String {
            return "${super.toString()}#Failed"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(reason, flags)
        }

        companion object CREATOR : Parcelable.Creator<Failed> {
            override fun createFromParcel(parcel: Parcel): Failed {
                return Failed(parcel.readParcelable(Failed::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Failed?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "PayPalQrcRefundResult"
    }
}
