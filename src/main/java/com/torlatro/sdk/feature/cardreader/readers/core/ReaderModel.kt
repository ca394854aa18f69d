package com.torlatro.sdk.feature.cardreader.readers.core

import android.os.Parcel
import android.os.Parcelable
import cardreader.ReaderFeatures

/**
 * Codes follow no declaration order: MirivoV3 is 6 and MirivoTouchV1 is 5. Both parcels and toInt
 * use the code.
 */
enum class ReaderModel(private val code: Int) : Parcelable {
    MirivoV1(1),
    MirivoV2(2),
    MirivoV3(6),
    MirivoTouchV1(5);

    /**
     * Codes 3 and 4 are reserved. An entry given either one throws when the enum class
     * initialises.
     */
    init {
        if (code == 3 || code == 4) {
            throw AssertionError("these values were used for Miura, should NOT use anymore")
        }
    }

    /**
     * MirivoV1 accepts both its contactless and its no-contactless identifier. Every other model
     * matches one exact string.
     */
    fun supportsIdentifier(identifier: String): Boolean {
        return when (this) {
            MirivoV3 -> "com.zalsavel.reader.mirivo.3" == identifier
            MirivoV2 -> "com.zalsavel.reader.mirivo.2" == identifier
            MirivoV1 -> {
                "com.zalsavel.reader.mirivo.1".equals(identifier) || "com.zalsavel.reader.mirivo.1.no_ctls" == identifier
            }
            MirivoTouchV1 -> "com.zalsavel.reader.mirivo.touch.1" == identifier
        }
    }

    /**
     * Only MirivoV1 depends on capabilities. Without contactless it gets the ".no_ctls"
     * identifier, which getBaseIdentifier never returns.
     */
    fun getIdentifier(capabilities: ReaderFeatures): String {
        return when (this) {
            MirivoV3 -> "com.zalsavel.reader.mirivo.3"
            MirivoV2 -> "com.zalsavel.reader.mirivo.2"
            MirivoV1 -> if (capabilities.hasContactless) "com.zalsavel.reader.mirivo.1" else "com.zalsavel.reader.mirivo.1.no_ctls"
            MirivoTouchV1 -> "com.zalsavel.reader.mirivo.touch.1"
        }
    }

    /** Base identifier based on [ReaderModel], without capabilities */
    fun getBaseIdentifier(): String {
        return when (this) {
            MirivoV3 -> "com.zalsavel.reader.mirivo.3"
            MirivoV2 -> "com.zalsavel.reader.mirivo.2"
            MirivoV1 -> "com.zalsavel.reader.mirivo.1"
            MirivoTouchV1 -> "com.zalsavel.reader.mirivo.touch.1"
        }
    }

    /**
     * Only the V3 reader has to be switched on and put into pairing mode, with the instructions
     * shown, before a scan can find it.
     */
    val isSetupRequired: Boolean
        get() = this == MirivoV3

    fun toInt(): Int = code

    override fun toString(): String {
        return when (this) {
            MirivoV3 -> "MirivoV3"
            MirivoV2 -> "MirivoV2"
            MirivoV1 -> "MirivoV1"
            MirivoTouchV1 -> "DatecsTouchV1"
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(code)

    override fun describeContents(): Int = 0

    companion object {
        private fun codeOf(readerModel: ReaderModel) = readerModel.code

        @JvmField
        val CREATOR = ReaderModelCreator()
    }

    /**
     * findByCode returns null for an unknown code, and createFromParcel turns that into
     * IllegalStateException. A parcel holding 3 is one such case.
     */
    class ReaderModelCreator : Parcelable.Creator<ReaderModel> {
        override fun createFromParcel(parcel: Parcel): ReaderModel {
            return findByCode(parcel.readInt())
                ?: throw IllegalStateException("Should never happen")
        }

        fun findByCode(model: Int) = values().find { model == codeOf(it) }

        override fun newArray(size: Int): Array<ReaderModel?> = arrayOfNulls(size)
    }
}
