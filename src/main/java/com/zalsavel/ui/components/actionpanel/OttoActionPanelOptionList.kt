/*
 * Parcels a list of options as a count followed by each option in its own format. The list is
 * rebuilt by reading that many options back in order.
 */
package com.zalsavel.ui.components.actionpanel

import android.os.Parcel
import android.os.Parcelable

data class OttoActionPanelOptionList(
    val options: List<OttoActionPanelOption>,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count prefix tells the reader how many options follow, so an empty list writes only
        // 0.
        parcel.writeInt(options.size)
        options.forEach { option ->
            option.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    class OttoActionPanelOptionListCreator : Parcelable.Creator<OttoActionPanelOptionList> {
        override fun createFromParcel(parcel: Parcel): OttoActionPanelOptionList {
            val size = parcel.readInt()
            return OttoActionPanelOptionList(ArrayList<OttoActionPanelOption>(size).apply {
                repeat(size) {
                    // Each read consumes exactly one option's fields, which leaves the parcel
                    // positioned at the start of the next option.
                    this.add(OttoActionPanelOption.CREATOR.createFromParcel(parcel))
                }
            })
        }

        override fun newArray(size: Int): Array<OttoActionPanelOptionList?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OttoActionPanelOptionList> = OttoActionPanelOptionListCreator()
    }
}
