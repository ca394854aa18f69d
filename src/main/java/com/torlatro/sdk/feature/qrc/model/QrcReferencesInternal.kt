/*
 * Holds string-to-string references for internal use without deriving from QrcReferences. Its own
 * lookup, count, hasKey and hasValue helpers back the overridden map members. Its Parcel layout is
 * a count followed by key and value strings for each entry, the same layout QrcReferencesImpl
 * uses.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcReferencesInternal: BaseQrcReferences,Map<String,String> {
    private val data: Map<String, String>

    fun lookup(key: String) = data[key]
    override fun get(key: String): String? = lookup(key)
    override val entries: Set<Map.Entry<String, String>>
        get() = data.entries
    override val keys: Set<String>
        get() = data.keys
    val count: Int
        get() = data.size
    override val size: Int
        get() = count
    override val values: Collection<String>
        get() = data.values
    fun hasKey(key: String) = data.containsKey(key)
    override fun containsKey(key: String): Boolean = hasKey(key)
    fun hasValue(value: String) = data.containsValue(value)
    override fun containsValue(value: String): Boolean = hasValue(value)

    /**
     * Defaults to an empty map; the given map is stored as is, so every query reflects that map.
     */
    constructor(data: Map<String, String> = emptyMap()) {
        this.data = data
    }

    override fun describeContents() = 0

    /**
     * Writes size first so the reader knows how many pairs follow, then each key before its value
     * in iteration order.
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
        val CREATOR = object:Parcelable.Creator<QrcReferencesInternal> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): QrcReferencesInternal {
                val count = parcel.readInt()
                val data = LinkedHashMap<String?,String?>(count)
                for(i in 0 until count) data[parcel.readString()] = parcel.readString()
                return QrcReferencesInternal(data as Map<String, String>)
            }

            override fun newArray(size: Int) = arrayOfNulls<QrcReferencesInternal>(size)
        }
    }
}
