/*
 * Holds an API reference string plus a string metadata map, and can be written to a key-value
 * writer or passed through a Parcel. Instances never change after creation: adding the PayPal
 * metadata id builds a new instance from a copy of the map. Equality and hashing depend on both
 * the reference and all metadata entries.
 */
package com.zalsavel.payments.android.payment

import android.os.Parcel
import android.os.Parcelable
import card.Card
import serialization.KeyValueWriter

internal class TransactionReferenceImpl internal constructor(
        private val apiReference: String?,
        private val metadata: Map<out String, String?>
) : TransactionReference() {

    /**
     * Reads the string and then the map, matching the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readHashMap(ClassLoader.getSystemClassLoader()) as Map<String, String>
    )

    override fun getMetadata(key: String) = metadata[key]

    override fun getApiReference() = apiReference

    /**
     * The reference goes under the key "apiReference", and each metadata entry goes under its own
     * key.
     */
    override fun writeTo(writer: KeyValueWriter) {
        writer.put("apiReference", apiReference)

        metadata.forEach { writer.put(it.key, it.value) }
    }

    override fun withPaypalClientMetaDataId(paypalClientMetaDataId: String): TransactionReference {
        val metadata = metadata.toMutableMap()
        metadata["magnesPaypalClientMetaDataId"] = paypalClientMetaDataId

        return TransactionReferenceImpl(apiReference, metadata)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is TransactionReferenceImpl) {
            return false
        }

        if (metadata.size != other.metadata.size
                || apiReference != other.apiReference) {
            return false
        }

        metadata.forEach {
            // The containsKey check keeps a key mapped to null apart from a missing key, since the
            // lookup returns null for both.
            if (!other.metadata.containsKey(it.key) || it.value != other.metadata[it.key]) {
                return false
            }
        }

        return true
    }

    override fun hashCode(): Int {
        var result = apiReference?.hashCode() ?: 0
        result = 31 * result + metadata.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(apiReference)
        parcel?.writeMap(metadata)
    }

    override fun describeContents() = 0

    override fun resolve(card: Card): TransactionReference {
        return this
    }

    companion object CREATOR : Parcelable.Creator<TransactionReferenceImpl?> {
        /**
         * A null parcel gives null, not an exception.
         */
        override fun createFromParcel(`in`: Parcel?): TransactionReferenceImpl? {
            return `in`?.let { TransactionReferenceImpl(it) }
        }

        override fun newArray(size: Int): Array<TransactionReferenceImpl?> {
            return arrayOfNulls(size)
        }
    }
}
