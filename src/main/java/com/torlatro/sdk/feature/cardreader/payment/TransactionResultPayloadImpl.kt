/*
 * Carries the outcome fields of a card-reader transaction and moves them across Android Parcels.
 * writeToParcel writes every field in a fixed order, and CREATOR.createFromParcel reads them back
 * in exactly that order, so the two lists must always change together. The nullable batchNumber
 * and entryMode use -1 as a null marker, because a Parcel has no null form for primitives.
 */
package com.torlatro.sdk.feature.cardreader.payment

import android.os.Parcel
import android.os.Parcelable

class TransactionResultPayloadImpl(
        override val timestamp: Long,
        val batchNumber: Long?,
        val receiptNumber: String?,
        val merchantName: String?,
        val merchantId: String?,
        val terminalId: String?,
        val cardScheme: String?,
        val maskedPan: String?,
        val authorisationCode: String?,
        val applicationLabel: String?,
        val applicationId: String?,
        val cardholderName: String?,
        override val amount: Long,
        val currencyCode: Int,
        val tipAmount: String?,
        val statusMessage: String?,
        val entryMode: Int?,
        val signature: String?,
        override val reference: TransactionReference?,
        val authorisationTime: String?,
        val receiptUrl: String?
) : Transaction.ResultPayload {

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timestamp)
        // Null is written as -1L, so a real batch number of -1 would come back as null.
        dest.writeLong(batchNumber ?: -1L)
        dest.writeString(receiptNumber)
        dest.writeString(merchantName)
        dest.writeString(merchantId)
        dest.writeString(terminalId)
        dest.writeString(cardScheme)
        dest.writeString(maskedPan)
        dest.writeString(authorisationCode)
        dest.writeString(applicationLabel)
        dest.writeString(applicationId)
        dest.writeString(cardholderName)
        dest.writeLong(amount)
        dest.writeInt(currencyCode)
        dest.writeString(tipAmount)
        dest.writeString(statusMessage)
        // Same -1 null marker as batchNumber, read back by takeIf in createFromParcel.
        dest.writeInt(entryMode ?: -1)
        dest.writeString(signature)
        // writeParcelable records the concrete class name before the data, and also accepts a null
        // reference.
        dest.writeParcelable(reference, flags)
        dest.writeString(authorisationTime)
        dest.writeString(receiptUrl)
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android looks up by
     * reflection to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<TransactionResultPayloadImpl> {
        override fun createFromParcel(src: Parcel): TransactionResultPayloadImpl {
            // The named arguments run in write order, since Parcel reads are positional. Each -1
            // is turned back into null, and reference is loaded with Transaction's class loader.
            return TransactionResultPayloadImpl(
                    timestamp = src.readLong(),
                    batchNumber = src.readLong().let { if (it == -1L) null else it },
                    receiptNumber = src.readString(),
                    merchantName = src.readString(),
                    merchantId = src.readString(),
                    terminalId = src.readString(),
                    cardScheme = src.readString(),
                    maskedPan = src.readString(),
                    authorisationCode = src.readString(),
                    applicationLabel = src.readString(),
                    applicationId = src.readString(),
                    cardholderName = src.readString(),
                    amount = src.readLong(),
                    currencyCode = src.readInt(),
                    tipAmount = src.readString(),
                    statusMessage = src.readString(),
                    entryMode = src.readInt().takeIf { it != -1 },
                    signature = src.readString(),
                    reference = src.readParcelable(Transaction::class.java.classLoader),
                    authorisationTime = src.readString(),
                    receiptUrl = src.readString()
            )
        }

        override fun newArray(size: Int): Array<TransactionResultPayloadImpl?> {
            // Android fills these empty slots as it reads elements.
            return arrayOfNulls(size)
        }
    }
}
