/*
 * Holds the details of one card payment and carries them across Android Parcels, with the parcel
 * constructor reading fields in the same order that writeToParcel writes them. An instance can be
 * built from explicit values, from another payload with a new refundable flag, from a parcel, or
 * by a no-argument constructor that fills random ids and amount. The CREATOR companion rebuilds
 * instances through the Parcel constructor. Every constructor sets transactionIdCopy from
 * transactionId, so the two always match.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import java.util.Currency
import java.util.Date
import java.util.UUID

/**
 * Info about payment.
 */
class CardPaymentPayload : Parcelable {
    private val referenceId: String
    val amount: Long
    val transactionId: String
    val isRefundable: Boolean
    val currency: Currency
    val date: Date?
    val cardType: String?
    private val referenceNumber: String?
    val cardLastDigits: String?
    private val cardPaymentEntryMode: String?
    private val applicationName: String?
    private val transactionIdCopy: String

    /**
     * The write order is the wire format: the Parcel constructor reads the same eleven values in
     * the same order, so adding or moving a field means changing both. transactionIdCopy is not
     * written because every constructor derives it from transactionId.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(referenceId)
        dest.writeLong(amount)
        dest.writeString(transactionId)
        // The Boolean is sent as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(if (isRefundable) 1 else 0)
        dest.writeSerializable(currency)
        dest.writeSerializable(date)
        dest.writeString(cardType)
        dest.writeString(referenceNumber)
        dest.writeString(cardLastDigits)
        dest.writeString(cardPaymentEntryMode)
        dest.writeString(applicationName)
    }

    override fun describeContents() = 0

    constructor(
        referenceId: String,
        amount: Long,
        transactionId: String,
        isRefundable: Boolean,
        currency: Currency,
        date: Date?,
        cardType: String?,
        referenceNumber: String?,
        cardLastDigits: String?,
        cardPaymentEntryMode: String?,
        applicationName: String?
    ) {
        this.referenceId = referenceId
        this.amount = amount
        this.transactionId = transactionId
        transactionIdCopy = transactionId
        this.isRefundable = isRefundable
        this.currency = currency
        this.date = date
        this.cardType = cardType
        this.referenceNumber = referenceNumber
        this.cardLastDigits = cardLastDigits
        this.cardPaymentEntryMode = cardPaymentEntryMode
        this.applicationName = applicationName
    }

    /**
     * Copies every field from payload except isRefundable, which takes the given value. For
     * example, a refundable payload copied with false yields an otherwise identical payload that
     * is not refundable.
     */
    constructor(payload: CardPaymentPayload, isRefundable: Boolean) {
        referenceId = payload.referenceId
        amount = payload.amount
        transactionId = payload.transactionId
        transactionIdCopy = transactionId
        this.isRefundable = isRefundable
        currency = payload.currency
        date = payload.date
        cardType = payload.cardType
        referenceNumber = payload.referenceNumber
        cardLastDigits = payload.cardLastDigits
        cardPaymentEntryMode = payload.cardPaymentEntryMode
        applicationName = payload.applicationName
    }

    /**
     * Fills both ids with fresh random UUIDs and sets the currency to SEK and the date to now. The
     * amount is a whole number from 0 to 999, because Math.random() is below 1 and toLong
     * truncates. All optional card fields are null.
     */
    constructor() {
        referenceId = UUID.randomUUID().toString()
        amount = (Math.random() * 1000).toLong()
        transactionId = UUID.randomUUID().toString()
        transactionIdCopy = transactionId
        isRefundable = true
        currency = Currency.getInstance("SEK")
        date = Date()
        cardType = null
        referenceNumber = null
        cardLastDigits = null
        cardPaymentEntryMode = null
        applicationName = null
    }

    constructor(parcel: Parcel) {
        // A null string in either required id slot throws IllegalArgumentException, so these
        // non-null fields never end up null.
        referenceId = parcel.readString() ?: throw IllegalArgumentException("Broken parcel")
        amount = parcel.readLong()
        transactionId = parcel.readString() ?: throw IllegalArgumentException("Broken parcel")
        transactionIdCopy = transactionId
        isRefundable = parcel.readInt() == 1
        // The cast throws if the slot holds null or anything other than a Currency. The nullable
        // cast on the next line lets a null date come back as null.
        currency = parcel.readSerializable() as Currency
        date = parcel.readSerializable() as Date?
        cardType = parcel.readString()
        referenceNumber = parcel.readString()
        cardLastDigits = parcel.readString()
        cardPaymentEntryMode = parcel.readString()
        applicationName = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<CardPaymentPayload> {
        /**
         * A null parcel yields null instead of an instance.
         */
        override fun createFromParcel(parcel: Parcel?): CardPaymentPayload? =
            parcel?.let { CardPaymentPayload(it) }

        override fun newArray(size: Int): Array<CardPaymentPayload?> = arrayOfNulls(size)
    }
}
