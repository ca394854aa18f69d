/*
 * Parcelable discount with an optional fixed amount, an optional percentage and a name. Each
 * nullable field is written as an int presence flag, 0 for null and 1 otherwise, followed by the
 * value only when it is present. createFromParcel reads the fields in the same order, so the two
 * methods must change together.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcCheckoutDiscountImpl(
    override val amount: Long?,
    override val percentage: Double?,
    override val name: String,
) : QrcCheckout.Discount() {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For amount 500 and no percentage the parcel holds 1, 500L, 0, then the name.
        when (amount) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeLong(amount)
            }
        }
        when (percentage) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(percentage)
            }
        }
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<QrcCheckoutDiscountImpl> {
        override fun createFromParcel(parcel: Parcel): QrcCheckoutDiscountImpl {
            return QrcCheckoutDiscountImpl(
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readLong()
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readDouble()
                },
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<QrcCheckoutDiscountImpl?> {
            return arrayOfNulls(size)
        }
    }
}
