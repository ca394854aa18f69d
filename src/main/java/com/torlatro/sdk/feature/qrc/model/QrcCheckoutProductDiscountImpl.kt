/*
 * Parcelable per-product discount with an optional amount and an optional percentage. Each value
 * is written as an int flag, 0 for null and 1 for present, followed by the value only when
 * present. createFromParcel reads the flag and then the value in the same order.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcCheckoutProductDiscountImpl(
    override val amount: Long?,
    override val percentage: Double?
) : QrcCheckout.Product.Discount() {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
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
    }

    companion object CREATOR : Parcelable.Creator<QrcCheckoutProductDiscountImpl> {
        override fun createFromParcel(parcel: Parcel) = QrcCheckoutProductDiscountImpl(
            when (parcel.readInt()) {
                0 -> null
                else -> parcel.readLong()
            },
            when (parcel.readInt()) {
                0 -> null
                else -> parcel.readDouble()
            },
        )

        override fun newArray(size: Int): Array<QrcCheckoutProductDiscountImpl?> {
            return arrayOfNulls(size)
        }
    }
}
