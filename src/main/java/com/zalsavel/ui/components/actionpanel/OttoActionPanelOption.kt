/*
 * Holds one action panel option and writes it to a parcel field by field. The creator reads the
 * fields back in exactly the same order, so the two must change together.
 */
package com.zalsavel.ui.components.actionpanel

import android.os.Parcel
import android.os.Parcelable

data class OttoActionPanelOption(
    val optionLabel: String,
    val optionIconResId: Int?,
    val optionContentDescription: String,
    val optionIsDestructive: Boolean,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(optionLabel)
        // A nullable icon is written as a presence flag followed by the value. A null icon gives
        // just 0, and an icon id of 42 gives 1 then 42.
        optionIconResId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(optionContentDescription)
        parcel.writeInt(if (optionIsDestructive) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class OttoActionPanelOptionCreator : Parcelable.Creator<OttoActionPanelOption> {
        /**
         * Reads must mirror the order in writeToParcel. The !! calls throw if a label or
         * description slot holds a null string.
         */
        override fun createFromParcel(parcel: Parcel): OttoActionPanelOption =
            OttoActionPanelOption(parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()!!,
                parcel.readInt() != 0)

        override fun newArray(size: Int): Array<OttoActionPanelOption?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OttoActionPanelOption> = OttoActionPanelOptionCreator()
    }
}
