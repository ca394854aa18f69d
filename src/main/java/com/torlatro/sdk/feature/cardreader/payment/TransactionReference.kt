package com.torlatro.sdk.feature.cardreader.payment

import android.os.Parcelable
import app.cardpayment.ApprovedPayload
import json.JsonObject2

/**
 * The caller's reference of a card transaction: an api reference plus free key/value metadata.
 * It travels to the backend as the REFERENCES object ("apiReference" next to the metadata keys).
 */
public abstract class TransactionReference : Parcelable {
    public abstract val apiReference: String?

    /** The reference the caller gave; the api reference. */
    public val id: String?
        get() = apiReference

    public abstract fun getMetadataValue(key: String): String?

    public abstract fun writeTo(jsonObject: JsonObject2)

    public abstract fun withSource(payload: ApprovedPayload): TransactionReference

    public abstract fun withPayPalClientMetaDataId(id: String): TransactionReference

    public class Builder(private val apiReference: String?) {
        private val metadata = LinkedHashMap<String, String>()

        public fun put(key: String, value: String?): Builder {
            if (value != null) metadata[key] = value
            return this
        }

        public fun build(): TransactionReference = TransactionReferenceImpl(apiReference, metadata.toMap())
    }

    public companion object {
        /**
         * Reads back what writeTo wrote: "apiReference" and every other string value as metadata.
         * A null object gives null.
         */
        @JvmStatic
        public fun fromJson(json: JsonObject2?): TransactionReference? {
            if (json == null) return null
            val metadata = LinkedHashMap<String, String>()
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key == "apiReference" || json.isNull(key)) continue
                metadata[key] = json.optString(key)
            }
            return TransactionReferenceImpl(json.optStringOrNull("apiReference"), metadata)
        }
    }
}
