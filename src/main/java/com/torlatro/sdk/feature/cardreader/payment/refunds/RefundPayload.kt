/*
 * Holds a refund result's amounts, transaction id and optional card details, and carries them
 * across Android Parcels.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class RefundPayload(
    private val originalAmount: Long,
    private val refundedAmount: Long,
    private val transactionId: String,
    private val cardType: String?,
    private val maskedPan: String?
) : Parcelable {

    private val id: String = transactionId

    /**
     * Fills both amounts with random whole values from 0 to 999 (Math.random() times 1000,
     * truncated), a random UUID as transactionId, and no card type or masked PAN.
     */
    constructor() : this(
        Math.random().times(1000).toLong(),
        Math.random().times(1000).toLong(),
        UUID.randomUUID().toString(),
        null,
        null
    )

    /**
     * Reads fields in the exact order writeToParcel writes them; a null transactionId throws
     * IllegalArgumentException, while the card fields may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString() ?: throw IllegalArgumentException("Broken parcel"),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(originalAmount)
        dest.writeLong(refundedAmount)
        dest.writeString(transactionId)
        dest.writeString(cardType)
        dest.writeString(maskedPan)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RefundPayload> {

        override fun createFromParcel(parcel: Parcel?): RefundPayload? =
            if (parcel == null) null else RefundPayload(parcel)

        override fun newArray(size: Int): Array<out RefundPayload?> = arrayOfNulls(size)
    }
}
