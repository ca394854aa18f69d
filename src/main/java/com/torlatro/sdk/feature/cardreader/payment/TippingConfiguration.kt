/*
 * Holds the public tipping configuration, which is parcelled like the internal one and converted
 * to it before use. toInternalConfiguration maps the public TippingMode to SdkTippingMode and
 * keeps the PayPal style unchanged. The parcel layout is the Torlatro mode's enum name followed by
 * the PayPal style as a nested Parcelable.
 */
package com.torlatro.sdk.feature.cardreader.payment

import android.os.Parcel
import android.os.Parcelable
import app.cardpayment.SdkTippingMode
import app.cardpayment.TippingMode

data class TippingConfiguration(
    private val torlatroReaderTippingStyle: TippingMode = TippingMode.None,
    private val payPalReaderTippingStyle: PayPalReaderTippingStyle = PayPalReaderTippingStyle.None,
) : Parcelable {
    /**
     * Exhaustive when over the four TippingMode values, mapping each to the same-named
     * SdkTippingMode; a new TippingMode constant would fail to compile here until it is mapped.
     */
    private fun toReaderTippingStyle(tippingMode: TippingMode): SdkTippingMode =
        when (tippingMode) {
            TippingMode.Default -> SdkTippingMode.Default
            TippingMode.Amount -> SdkTippingMode.Amount
            TippingMode.Percentage -> SdkTippingMode.Percentage
            TippingMode.None -> SdkTippingMode.None
        }

    /**
     * Only the Torlatro reader mode is translated. The PayPal style is passed through as the same
     * instance.
     */
    internal fun toInternalConfiguration(): InternalTippingConfiguration =
        InternalTippingConfiguration(
            torlatroReaderTippingStyle = toReaderTippingStyle(torlatroReaderTippingStyle),
            payPalReaderTippingStyle = payPalReaderTippingStyle,
        )

    companion object CREATOR : Parcelable.Creator<TippingConfiguration> {
        override fun createFromParcel(parcel: Parcel): TippingConfiguration {
            return TippingConfiguration(
                torlatroReaderTippingStyle = TippingMode.valueOf(parcel.readString()!!),
                payPalReaderTippingStyle = parcel.readParcelable(
                    TippingConfiguration::class.java.classLoader
                )!!
            )
        }

        override fun newArray(size: Int): Array<TippingConfiguration?> {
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
