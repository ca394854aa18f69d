package com.torlatro.sdk.feature.qrc.paypal

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.qrc.QrcAction
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.features.Information
import java.util.UUID

sealed class PayPalQrcAction : QrcAction {

    /**
     * Every subclass reports the PayPal QRC feature id.
     */
    override val featureId: String = PayPalQrc.ID

    object Activation : PayPalQrcAction(), Information {
        override val type = QrcPaymentType.PayPal

        @JvmField
        val CREATOR = object : Parcelable.Creator<Activation> {
            override fun createFromParcel(parcel: Parcel) = run {
                // This int is read only to consume what writeToParcel wrote. The same Activation
                // object is always returned.
                parcel.readInt()
                Activation
            }

            override fun newArray(size: Int) = arrayOfNulls<Activation>(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // createFromParcel reads this value and discards it.
            parcel.writeInt(1)
        }
    }

    data class Payment internal constructor(
        override val checkout: QrcCheckout,
        override val reference: String?,
        override val type: QrcPaymentType,
        val checkoutId: UUID
    ) : PayPalQrcAction(), QrcAction.QrcPayment, com.torlatro.sdk.features.Payment {
        override val uuid: UUID get() = checkoutId

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Payment> {
                // The read order must match writeToParcel: checkout, reference, type, checkoutId.
                // Only reference may be null; a null checkout or type throws.
                override fun createFromParcel(parcel: Parcel) = Payment(
                    parcel.readParcelable(Payment::class.java.classLoader)!!,
                    parcel.readString(),
                    parcel.readParcelable(Payment::class.java.classLoader)!!,
                    parcel.readSerializable() as UUID
                )

                override fun newArray(size: Int) = arrayOfNulls<Payment>(size)
            }
        }

        override fun describeContents(): Int = 0

        /**
         * If you change this order, change CREATOR to match.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(checkout, flags)
            parcel.writeString(reference)
            parcel.writeParcelable(type, flags)
            parcel.writeSerializable(checkoutId)
        }
    }

    data class Refund internal constructor(
        override val amount: Long,
        val paymentReference: String,
        val refundReference: String,
        val checkoutId: UUID
    ) : PayPalQrcAction(), QrcAction.QrcRefund, com.torlatro.sdk.features.Refund {
        /**
         * Fixed to PayPal. Payment instead carries the type it was built with.
         */
        override val type = QrcPaymentType.PayPal

        override val uuid: UUID get() = checkoutId
        override val refundReason: String get() = paymentReference
        override val paymentId: String get() = refundReference

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Refund> {
                // The read order must match writeToParcel: amount, paymentReference,
                // refundReference, checkoutId. Both strings must be non-null.
                override fun createFromParcel(parcel: Parcel) = Refund(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readSerializable() as UUID
                )

                override fun newArray(size: Int) = arrayOfNulls<Refund>(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(amount)
            parcel.writeString(paymentReference)
            parcel.writeString(refundReference)
            parcel.writeSerializable(checkoutId)
        }
    }

    data class Transaction internal constructor(private val referenceId: String) :
        PayPalQrcAction(), com.torlatro.sdk.features.Transaction {
        override val type = QrcPaymentType.PayPal

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Transaction> {
                // referenceId is the only value parceled, so a null string here throws.
                override fun createFromParcel(parcel: Parcel) = Transaction(parcel.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Transaction>(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(referenceId)
        }
    }
}
