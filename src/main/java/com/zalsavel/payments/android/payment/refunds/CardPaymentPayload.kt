/*
 * Carries one card payment's order id, amount, reference, manual flag, currency, date and optional
 * texts across Android process boundaries as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor reads them back in that same order, so any field change
 * must be made in both places together. The companion CREATOR rebuilds instances from a Parcel,
 * while the no-argument constructor fills random ids and an amount from 0 to 999.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import java.util.Currency
import java.util.Date
import java.util.UUID

class CardPaymentPayload(
    private val orderId: String,

    val amount: Long,

    val reference: String,

    val isManual: Boolean,

    val currency: Currency,

    val date: Date,

    val description: String?,

    private val payerName: String?,

    val token: String?,

    private val receipt: String?,

    private val signature: String?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null orderId or reference
     * throws IllegalArgumentException, a null currency or date fails its non-null cast, and any
     * int other than 1 gives isManual false.
     */
    constructor(parcel: Parcel) : this(
        orderId = parcel.readString() ?: throw IllegalArgumentException("Broken parcel"),
        amount = parcel.readLong(),
        reference = parcel.readString() ?: throw IllegalArgumentException("Broken parcel"),
        isManual = parcel.readInt() == 1,
        currency = parcel.readSerializable() as Currency,
        date = parcel.readSerializable() as Date,
        description = parcel.readString(),
        payerName = parcel.readString(),
        token = parcel.readString(),
        receipt = parcel.readString(),
        signature = parcel.readString()
    )

    // Creates a payload filled with random ids and amount
    constructor() : this(
        orderId = UUID.randomUUID().toString(),
        amount = (Math.random() * 1000).toLong(),
        reference = UUID.randomUUID().toString(),
        isManual = true,
        currency = Currency.getInstance("SEK"),
        date = Date(),
        description = null,
        payerName = null,
        token = null,
        receipt = null,
        signature = null
    )

    /**
     * Changing this order without changing the Parcel constructor would shift every later field on
     * read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeLong(amount)
        parcel.writeString(reference)
        // Written as 1 or 0 because the reader only treats 1 as true.
        parcel.writeInt(if (isManual) 1 else 0)
        parcel.writeSerializable(currency)
        parcel.writeSerializable(date)
        parcel.writeString(description)
        parcel.writeString(payerName)
        parcel.writeString(token)
        parcel.writeString(receipt)
        parcel.writeString(signature)
    }

    /**
     * Zero reports that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardPaymentPayload> {
        override fun createFromParcel(parcel: Parcel?): CardPaymentPayload? {
            // A null parcel yields null instead of throwing.
            if (parcel == null) return null
            return CardPaymentPayload(parcel)
        }

        override fun newArray(size: Int): Array<CardPaymentPayload?> {
            return arrayOfNulls(size)
        }
    }
}
