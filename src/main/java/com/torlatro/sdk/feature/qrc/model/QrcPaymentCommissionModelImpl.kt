/*
 * Carries a commission model's optional fixed amount and optional percentage through a Parcel.
 * Each value is preceded by a 0/1 int flag so that null survives the round trip.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcPaymentCommissionModelImpl(
    private val fixed: Long?,
    private val percentage: Double?
): QrcPayment.Commission.Model,Parcelable {
    override fun writeToParcel(dest: Parcel, f: Int) {
        with(dest) {
            if(null == fixed) writeInt(0)
            else {
                writeInt(1)
                writeLong(fixed)
            }
            if(null == percentage) writeInt(0)
            else {
                writeInt(1)
                writeDouble(percentage)
            }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object:Parcelable.Creator<QrcPaymentCommissionModelImpl> {
            // Reads fixed first, then percentage, matching writeToParcel; with fixed null and
            // percentage 1.5 the parcel holds 0, 1, 1.5 and this yields (null, 1.5).
            override fun createFromParcel(parcel: Parcel) = QrcPaymentCommissionModelImpl(
                if(0 == parcel.readInt()) null else parcel.readLong(),
                if(0 == parcel.readInt()) null else parcel.readDouble())

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentCommissionModelImpl>(size)
        }
    }
}
