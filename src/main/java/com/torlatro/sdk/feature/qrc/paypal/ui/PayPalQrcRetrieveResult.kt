/*
 * Models the outcome of a PayPal QR-code retrieve flow as one of three Parcelable cases, so it can
 * be passed between Android components. Completed carries a payment payload, Failed carries a
 * failure reason, and Canceled carries nothing. Each case writes exactly what its CREATOR reads
 * back, so the write order and the read order must stay paired. Each case's toString builds on the
 * parent's, giving tags such as PayPalQrcRetrieveResult#Completed.
 */
package com.torlatro.sdk.feature.qrc.paypal.ui

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.qrc.paypal.refund.PayPalQrcRetrieveFailureReason
import com.torlatro.sdk.feature.qrc.model.QrcPayment as QrcPaymentPayload
import com.torlatro.sdk.ui.TorlatroResult

/**
 * The private constructor lets only the nested cases below extend this class.
 */
sealed class PayPalQrcRetrieveResult private constructor() : Parcelable {
    class Completed(private val payload: QrcPaymentPayload) : PayPalQrcRetrieveResult(),
        TorlatroResult.Completed<QrcPaymentPayload> {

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
                // The class loader of Completed resolves the payload's class from the parcel; the
                // !! throws if the parcel yields null instead of a payload.
                return Completed(parcel.readParcelable(Completed::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Completed?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Failed(private val reason: PayPalQrcRetrieveFailureReason) : PayPalQrcRetrieveResult(),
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

    class Canceled : PayPalQrcRetrieveResult() {

        override fun toString(): String {
            return "${super.toString()}#Canceled"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Canceled has no state, yet one int is written here; createFromParcel reads and
            // discards it, and the two must change together or later reads from the same parcel
            // shift.
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<Canceled> {
            override fun createFromParcel(parcel: Parcel): Canceled {
                parcel.readInt()
                return Canceled()
            }

            override fun newArray(size: Int): Array<Canceled?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "PayPalQrcRetrieveResult"
    }

    companion object
}
