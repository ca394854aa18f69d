/*
 * Holds the tipping style for each reader kind and passes it through an Android Parcel. The
 * Torlatro mode is written as its enum name, and the PayPal style is written as a nested
 * Parcelable. The CREATOR reads both back in the order they were written.
 */
package com.torlatro.sdk.feature.cardreader.payment

import android.os.Parcel
import android.os.Parcelable
import app.cardpayment.SdkTippingMode
import app.device.DeviceInfo

data class InternalTippingConfiguration(
    val torlatroReaderTippingStyle: SdkTippingMode = SdkTippingMode.None,
    val payPalReaderTippingStyle: PayPalReaderTippingStyle = PayPalReaderTippingStyle.None,
) : Parcelable {
    /**
     * True when either style differs from None, or when DeviceInfo.supportsTipping is set, so a
     * configuration with both styles None can still report tipping as configured.
     */
    val isTippingConfigured: Boolean
        get() = torlatroReaderTippingStyle != SdkTippingMode.None
            || payPalReaderTippingStyle != PayPalReaderTippingStyle.None
            || DeviceInfo.supportsTipping

    companion object CREATOR : Parcelable.Creator<InternalTippingConfiguration> {
        override fun createFromParcel(parcel: Parcel): InternalTippingConfiguration {
            return InternalTippingConfiguration(
                torlatroReaderTippingStyle = SdkTippingMode.valueOf(parcel.readString()!!),
                payPalReaderTippingStyle = parcel.readParcelable(
                    InternalTippingConfiguration::class.java.classLoader
                )!!
            )
        }

        override fun newArray(size: Int): Array<InternalTippingConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(torlatroReaderTippingStyle.name)
        parcel.writeParcelable(payPalReaderTippingStyle, flags)
    }
}
