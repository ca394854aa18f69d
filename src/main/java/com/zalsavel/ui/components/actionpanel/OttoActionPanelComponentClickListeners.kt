/*
 * Open default implementation of the click listener interface that can be rebuilt from a parcel.
 */
package com.zalsavel.ui.components.actionpanel

import android.os.Parcel
import android.os.Parcelable

open class OttoActionPanelComponentClickListeners() : IOttoActionPanelComponentClickListeners {
  /**
   * The parcel is ignored because the interface writes nothing to it, so every restored instance
   * is a fresh default object.
   */
  constructor(parcel: Parcel) : this()

  companion object CREATOR : Parcelable.Creator<OttoActionPanelComponentClickListeners> {
    override fun createFromParcel(parcel: Parcel): OttoActionPanelComponentClickListeners =
      OttoActionPanelComponentClickListeners(parcel)

    override fun newArray(size: Int): Array<OttoActionPanelComponentClickListeners?> =
      arrayOfNulls(size)
  }
}
