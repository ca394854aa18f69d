/*
 * Transaction reference that carries an optional API reference and a string metadata map, and can
 * write them into a JsonObject2, compare them and parcel them. The parcel holds the reference
 * string and then the map, and the Parcel constructor reads them back in that order.
 * withPayPalClientMetaDataId returns a new instance with one extra metadata entry and leaves this
 * one unchanged.
 */
package com.torlatro.sdk.feature.cardreader.payment

import android.os.Parcel
import android.os.Parcelable
import app.cardpayment.ApprovedPayload
import json.JsonObject2

public class TransactionReferenceImpl(
    override val apiReference: String?,
    public val metadata: Map<String, String>
) : TransactionReference() {
    public constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readHashMap(ClassLoader.getSystemClassLoader()) as Map<String, String>
    )

    override fun getMetadataValue(key: String): String? = metadata[key]

    override fun writeTo(jsonObject: JsonObject2) {
        jsonObject.put("apiReference", apiReference)
        // Metadata entries are written as top-level keys of the same JSON object, after
        // apiReference.
        for (entry in metadata) {
            jsonObject.put(entry.key, entry.value)
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is TransactionReferenceImpl -> false
            // Sizes are compared first, so the check below only has to look one way: with equal
            // sizes, every key of this map present in the other with the same value means both
            // hold the same entries.
            metadata.size != other.metadata.size || apiReference != other.apiReference -> false
            metadata.isNotEmpty() -> metadata.all { other.metadata.containsKey(it.key) && it.value == other.metadata[it.key] }
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = apiReference.hashCode()
        result = 31 * result + metadata.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiReference)
        parcel.writeMap(metadata)
    }

    override fun describeContents(): Int = 0
    override fun withSource(payload: ApprovedPayload): TransactionReference = this

    override fun withPayPalClientMetaDataId(id: String): TransactionReference {
        return TransactionReferenceImpl(
            apiReference,
            metadata.toMutableMap()
                .also { it["magnesPaypalClientMetaDataId"] = id })
    }

    public companion object CREATOR : Parcelable.Creator<TransactionReferenceImpl> {
        override fun createFromParcel(source: Parcel?): TransactionReferenceImpl? =
            source?.let { TransactionReferenceImpl(it) }

        override fun newArray(size: Int): Array<TransactionReferenceImpl?> =
            arrayOfNulls(size)
    }
}
