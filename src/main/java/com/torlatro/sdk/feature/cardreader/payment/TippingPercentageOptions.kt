/*
 * Three tip percentage choices stored as raw ints and parcelled as three consecutive ints in the
 * order option1, option2, option3.
 */
package com.torlatro.sdk.feature.cardreader.payment

import android.os.Parcel
import android.os.Parcelable

data class TippingPercentageOptions(
    private val option1: Int,
    private val option2: Int,
    private val option3: Int,
) : Parcelable {
    /**
     * Bounds each option to 1..maxPercentage and returns them in order; for example, options (0,
     * 15, 40) with a max of 30 give [1, 15, 30]. coerceIn throws if maxPercentage is below 1.
     */
    internal fun clampPercentages(maxPercentage: Int) = listOf(
        option1.coerceIn(1, maxPercentage),
        option2.coerceIn(1, maxPercentage),
        option3.coerceIn(1, maxPercentage),
    )

    companion object CREATOR : Parcelable.Creator<TippingPercentageOptions> {
        override fun createFromParcel(parcel: Parcel): TippingPercentageOptions {
            return TippingPercentageOptions(
                option1 = parcel.readInt(),
                option2 = parcel.readInt(),
                option3 = parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<TippingPercentageOptions?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(option1)
        parcel.writeInt(option2)
        parcel.writeInt(option3)
    }
}
