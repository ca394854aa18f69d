package com.torlatro.sdk.feature.cardreader.ui.applink

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.pairing.PairingType

/**
 * Data used to pair with a specific reader.
 *
 * @param code The reader code of the reader.
 * @param color The color of the reader.
 * @param model The [ReaderModel] of the reader to pair.
 * @param bluetoothAddress The bluetooth address of the reader, if known.
 * @param directPairType The pairing type to use.
 */
class AppLinkReaderPairData(
    val code: String,
    val color: Int,
    val model: ReaderModel,
    val bluetoothAddress: String?,
    val directPairType: PairingType,
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Field order here must match the reads in createFromParcel; changing one side alone shifts
     * every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeInt(color)
        dest.writeParcelable(model, flags)
        dest.writeString(bluetoothAddress)
        // The pairing type travels as its constant name, and valueOf on the reading side throws if
        // that name is not a PairingType constant.
        dest.writeString(directPairType.name)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppLinkReaderPairData) return false

        if (code != other.code) return false
        if (color != other.color) return false
        if (model != other.model) return false
        if (bluetoothAddress != other.bluetoothAddress) return false
        if (directPairType != other.directPairType) return false

        return true
    }

    /**
     * Fields are combined in the same order equals compares them, and a null address adds 0, so
     * equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + color
        result = 31 * result + model.hashCode()
        result = 31 * result + (bluetoothAddress?.hashCode() ?: 0)
        result = 31 * result + directPairType.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppLinkReaderPairData(code=$code, color=$color, model=$model, bluetoothAddress=$bluetoothAddress, directPairType=$directPairType)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppLinkReaderPairData>
            = object : Parcelable.Creator<AppLinkReaderPairData> {

            // code, model and the pairing type name must be present; a null read throws through !!
            // rather than building a partial object. Only bluetoothAddress may come back null.
            override fun createFromParcel(source: Parcel) =
                AppLinkReaderPairData(
                    source.readString()!!,
                    source.readInt(),
                    source.readParcelable(AppLinkReaderPairData::class.java.classLoader)!!,
                    source.readString(),
                    PairingType.valueOf(source.readString()!!)
                )

            override fun newArray(size: Int) = arrayOfNulls<AppLinkReaderPairData>(size)
        }
    }
}
