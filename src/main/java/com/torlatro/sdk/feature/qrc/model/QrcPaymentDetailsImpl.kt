/*
 * Pairs a transaction id with optional coordinates for a QR-code payment and writes both to a
 * Parcel, with the coordinates inlined after a presence flag.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcPaymentDetailsImpl(override val transactionId: String?,private val coordinates: QrcCoordinates?): QrcPayment.Details,Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(transactionId)
        // Coordinates are written in place through their own writeToParcel rather than
        // writeParcelable, so createFromParcel must read them with QrcCoordinates.CREATOR directly
        // after the flag.
        if(null == coordinates) dest.writeInt(0) else {
            dest.writeInt(1)
            coordinates.writeToParcel(dest,flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object:Parcelable.Creator<QrcPaymentDetailsImpl> {
            override fun createFromParcel(parcel: Parcel) = QrcPaymentDetailsImpl(
                parcel.readString(),
                if(0 == parcel.readInt()) null else QrcCoordinates.CREATOR.createFromParcel(parcel))

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentDetailsImpl>(size)
        }
    }
}
