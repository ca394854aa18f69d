/*
 * Carries a currency and an organization string across Android component boundaries as a
 * Parcelable. The write and read sides must keep the same field order: the currency first, as a
 * Serializable, then the string.
 */
package com.torlatro.sdk.feature.qrc.transaction

import android.os.Parcel
import android.os.Parcelable
import java.util.Currency

class PaymentInfo(
    val currency: Currency,
    val organization: String,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(currency)
        parcel.writeString(organization)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentInfo> {

            override fun createFromParcel(parcel: Parcel): PaymentInfo {
                // Reads in the same order that writeToParcel writes. The organization string is
                // never written as null, so the non-null assertion holds for parcels built by this
                // class.
                return PaymentInfo(parcel.readSerializable() as Currency, parcel.readString()!!)
            }

            override fun newArray(size: Int) = arrayOfNulls<PaymentInfo?>(size)
        }
    }
}
