/*
 * Represents how a PayPal QR-code payment flow ended, as a Parcelable sealed hierarchy with
 * completed, failed and canceled cases. Completed wraps the payment payload and Failed wraps a
 * payment failure reason, each written as a single nested Parcelable, while Canceled writes one
 * int marker. Reading must mirror writing step for step, because each CREATOR pulls exactly the
 * items its writeToParcel pushed.
 */
package com.torlatro.sdk.feature.qrc.paypal.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.qrc.ui.payment.PayPalQrcPaymentFailureReason
import com.torlatro.sdk.feature.qrc.model.QrcPayment as QrcPaymentPayload
import com.torlatro.sdk.ui.TorlatroResult

/**
 * Only the nested cases can subclass, since the constructor is private.
 */
sealed class PayPalQrcPaymentResult private constructor() : Parcelable {
    class Completed(private val payload: QrcPaymentPayload) : PayPalQrcPaymentResult(),
        TorlatroResult.Completed<QrcPaymentPayload> {

        /**
         * The parent's toString returns PayPalQrcPaymentResult, so this yields
         * PayPalQrcPaymentResult#Completed.
         */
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
                return Completed(parcel.readParcelable(Completed::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Completed?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Failed(private val reason: PayPalQrcPaymentFailureReason) : PayPalQrcPaymentResult(),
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
                // readParcelable resolves the reason's class through Failed's class loader; a null
                // result makes the !! throw rather than build a Failed with no reason.
                return Failed(parcel.readParcelable(Failed::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Failed?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Canceled : PayPalQrcPaymentResult() {

        override fun toString(): String {
            return "${super.toString()}#Canceled"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<Canceled> {
            override fun createFromParcel(parcel: Parcel): Canceled {
                // The int written by writeToParcel is read and discarded here, so the parcel
                // position stays where the writer left it.
                parcel.readInt()
                return Canceled()
            }

            override fun newArray(size: Int): Array<Canceled?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "PayPalQrcPaymentResult"
    }

    companion object
}
