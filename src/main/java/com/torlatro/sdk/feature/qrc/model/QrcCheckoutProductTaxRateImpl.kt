/*
 * Parcelable product tax rate made of a label and a percentage, written as a string and then a
 * double.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcCheckoutProductTaxRateImpl(
    override val label: String,
    override val percentage: Double,
) : QrcCheckout.Product.TaxRate() {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeDouble(percentage)
    }

    companion object CREATOR : Parcelable.Creator<QrcCheckoutProductTaxRateImpl> {
        override fun createFromParcel(parcel: Parcel): QrcCheckoutProductTaxRateImpl {
            // The label is read first because it was written first, and since label is non-null,
            // readString returns a string here for parcels made by writeToParcel.
            return QrcCheckoutProductTaxRateImpl(
                parcel.readString()!!,
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<QrcCheckoutProductTaxRateImpl?> {
            return arrayOfNulls(size)
        }
    }
}
