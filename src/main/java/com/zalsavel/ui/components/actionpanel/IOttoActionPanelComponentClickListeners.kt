/*
 * Makes action panel click listeners Parcelable while writing no data, so a parcel carries no
 * listener state.
 */
package com.zalsavel.ui.components.actionpanel

import android.os.Parcel
import android.os.Parcelable

interface IOttoActionPanelComponentClickListeners : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}
}
