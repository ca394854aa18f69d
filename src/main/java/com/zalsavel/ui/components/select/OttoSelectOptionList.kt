/*
 * Wraps a list of options as a Parcelable, equal to another when the lists hold equal options in
 * the same order. It writes the count and then each option through OttoSelectOption.writeToParcel
 * with no class name, so reading must go through this CREATOR, which reads that many option
 * records back. An empty list writes 0 and restores as an empty list.
 */
package com.zalsavel.ui.components.select

import android.os.Parcel
import android.os.Parcelable

class OttoSelectOptionList(val selectOptions: List<OttoSelectOption>) : Parcelable {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OttoSelectOptionList) return false

    if (selectOptions != other.selectOptions) return false

    return true
  }

  override fun hashCode(): Int {
    return selectOptions.hashCode()
  }

  override fun toString(): String {
    return "OttoSelectOptionList(selectOptions=$selectOptions)"
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(selectOptions.size)
    selectOptions.forEach {
      it.writeToParcel(out, flags)
    }
  }

  companion object CREATOR : Parcelable.Creator<OttoSelectOptionList> {
    override fun createFromParcel(parcel: Parcel): OttoSelectOptionList {
      val count = parcel.readInt()
      val options = ArrayList<OttoSelectOption>(count)

      // Each record is read with OttoSelectOption's own CREATOR, in the order written.
      for (i in 0 until count) {
        options.add(OttoSelectOption.createFromParcel(parcel))
      }

      return OttoSelectOptionList(options)
    }

    override fun newArray(size: Int): Array<OttoSelectOptionList?> {
      return arrayOfNulls(size)
    }
  }


}
