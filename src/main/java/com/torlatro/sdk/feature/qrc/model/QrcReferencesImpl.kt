/*
 * Backs QrcReferences with a string-to-string map and serialises it to a Parcel as a count
 * followed by key/value string pairs. Every query, and entries, keys and isEmpty, forwards to the
 * map given to the constructor, which is stored as is.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcReferencesImpl: QrcReferences,Map<String,String> {
    private val data: Map<String, String>

    override val count: Int
        get() = data.size

    override fun lookup(key: String) = data[key]
    override val entries: Set<Map.Entry<String, String>>
        get() = data.entries
    override val keys: Set<String>
        get() = data.keys
    override val valueCollection: Collection<String>
        get() = data.values

    override fun hasKey(key: String) = data.containsKey(key)
    override fun hasValue(value: String) = data.containsValue(value)

    /**
     * Defaults to an empty map, so a no-argument instance reports count 0 and isEmpty true.
     */
    constructor(data: Map<String, String> = emptyMap()) {
        this.data = data
    }

    override fun describeContents() = 0

    /**
     * Entries are written in the map's iteration order; for {"a":"1","b":"2"} the parcel holds 2,
     * "a", "1", "b", "2".
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(data.size)
            for(entry in data.entries) {
                writeString(entry.key)
                writeString(entry.value)
            }
        }
    }

    override fun isEmpty() = data.isEmpty()

    companion object {
        @JvmField
        val CREATOR = object:Parcelable.Creator<QrcReferencesImpl> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): QrcReferencesImpl {
                val count = parcel.readInt()
                val data = LinkedHashMap<String?,String?>(count)
                for(i in 0 until count) data[parcel.readString()] = parcel.readString()
                return QrcReferencesImpl(data as Map<String, String>)
            }

            override fun newArray(size: Int) = arrayOfNulls<QrcReferencesImpl>(size)
        }
    }
}
