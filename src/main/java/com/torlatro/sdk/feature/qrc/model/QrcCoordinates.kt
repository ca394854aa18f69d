/*
 * Carries a payment's location through a Parcel. CREATOR must read the two doubles in the same
 * order that writeToParcel wrote them.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Where a payment was taken. Written as two bare doubles, latitude first.
 */
class QrcCoordinates(val latitude: Double, val longitude: Double) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcCoordinates> {
            // Arguments are evaluated left to right, so the first double read goes into latitude.
            override fun createFromParcel(parcel: Parcel) = QrcCoordinates(parcel.readDouble(), parcel.readDouble())

            override fun newArray(size: Int) = arrayOfNulls<QrcCoordinates>(size)
        }
    }
}
