/*
 * Parcelable holder for a transaction code, a transaction id and named receipt URLs. The map is
 * written as its entry count followed by alternating key and value strings. createFromParcel reads
 * these back in the same order into a LinkedHashMap, so entry order survives the round trip.
 */
package com.fenvevo.txresult.api.model

import android.os.Parcel
import android.os.Parcelable

data class TransactionMetaData(
    val transactionCode: String? = null,
    val transactionId: String? = null,
    val transactionReceiptUrls: Map<String, String> = emptyMap()
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(transactionCode)
        parcel.writeString(transactionId)

        // The count prefix tells the reader how many pairs follow; for example, two entries are
        // written as 2, k1, v1, k2, v2.
        parcel.writeInt(transactionReceiptUrls.size)
        transactionReceiptUrls.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
    }

    class Creator : Parcelable.Creator<TransactionMetaData> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): TransactionMetaData {
            val transactionCode = parcel.readString()
            val transactionId = parcel.readString()

            val transactionReceiptUrlsSize = parcel.readInt()
            // Entries are read into a map with nullable types because readString may return null;
            // the cast below treats them as non-null without checking, and a repeated key
            // overwrites the earlier value.
            val transactionReceiptUrls = LinkedHashMap<String?, String?>(transactionReceiptUrlsSize).also {
                repeat(transactionReceiptUrlsSize) { _->
                    val key = parcel.readString()
                    val value = parcel.readString()
                    it[key] = value
                }
            }

            return TransactionMetaData(
                transactionCode = transactionCode,
                transactionId = transactionId,
                transactionReceiptUrls = transactionReceiptUrls as Map<String, String>
            )
        }

        override fun newArray(size: Int): Array<TransactionMetaData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionMetaData> = Creator()
    }
}
