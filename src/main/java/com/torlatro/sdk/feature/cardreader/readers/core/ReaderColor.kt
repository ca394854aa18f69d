/*
 * Gives each reader colour a fixed integer code and writes colours to Android parcels as that
 * code, not as the ordinal. Reading a parcel looks the code up among the declared values.
 */
package com.torlatro.sdk.feature.cardreader.readers.core

import android.os.Parcel
import android.os.Parcelable

enum class ReaderColor(private val code: Int) : Parcelable {
    Unknown(0),
    White(1),
    Black(2),
    Ocean(3);

    fun toInt(): Int = code

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(code)

    override fun describeContents(): Int = 0

    class ReaderColorCreator : Parcelable.Creator<ReaderColor> {
        override fun createFromParcel(parcel: Parcel): ReaderColor {
            return findByCode(parcel.readInt())
        }

        /**
         * This is a linear search over the four values. For example, 3 gives Ocean, while any
         * undeclared code such as 7 throws RuntimeException.
         */
        fun findByCode(color: Int): ReaderColor =
            values().find { color == codeOf(it) } ?: throw RuntimeException("Unknown ordinal $color")

        override fun newArray(size: Int): Array<ReaderColor?> = arrayOfNulls(size)
    }

    companion object {
        private fun codeOf(readerColor: ReaderColor) = readerColor.code

        @Suppress("unused")
        @JvmField
        val CREATOR = ReaderColorCreator()
    }
}
