/*
 * Describes how much of a payment to refund: either the singleton Full or a Partial that carries
 * an amount, and both can be parceled. Full uses the one-int marker layout and returns itself when
 * read. Partial writes its amount as a long, and reading it builds a new instance.
 */
package com.torlatro.sdk.feature.qrc.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * Refund type.
 */
sealed class RefundType private constructor() : Parcelable {

    /**
     * Total refund.
     */
    object Full : RefundType() {

        @JvmField
        val CREATOR: Parcelable.Creator<Full> = FullCreator()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class FullCreator : Parcelable.Creator<Full> {

            /**
             * @exclude
             */
            override fun createFromParcel(parcel: Parcel): Full {
                parcel.readInt()
                return Full
            }

            /**
             * @exclude
             */
            override fun newArray(size: Int): Array<Full?> = arrayOfNulls(size)
        }
    }

    /**
     * Partial refund.
     *
     * @property amount refund amount.
     */
    class Partial(val amount: Long) : RefundType() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // No range check is made, so zero or negative amounts survive a round trip.
            // Partial(2500) writes the long 2500 and reads back as Partial(2500).
            dest.writeLong(amount)
        }

        override fun describeContents(): Int = 0

        /**
         * @exclude
         */
        class PartialCreator : Parcelable.Creator<Partial> {

            /**
             * Builds a new object. Partial does not override equals, so the copy is not equal to
             * the original.
             */
            override fun createFromParcel(parcel: Parcel): Partial = Partial(parcel.readLong())

            override fun newArray(size: Int): Array<Partial?> = arrayOfNulls(size)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Partial> = PartialCreator()
        }
    }
}
