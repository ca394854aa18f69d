/*
 * Defines the closed set of PayPal reader tipping styles, each able to write itself to an Android
 * Parcel and each with its own CREATOR to read it back. The four singleton objects write one int
 * marker, and their creators consume that int and return the same instance, so only the written
 * class carries information. PredefinedPercentage writes a 0 or 1 presence flag, followed, when
 * present, by the three TippingPercentageOptions ints.
 */
package com.torlatro.sdk.feature.cardreader.payment

import android.os.Parcel
import android.os.Parcelable

sealed class PayPalReaderTippingStyle : Parcelable {
    object Default : PayPalReaderTippingStyle() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes only a marker int so that the matching creator has something to consume; the
            // value 1 is never checked on read.
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Default> = Default.PayPalReaderTippingStyleDefaultCreator()


        class PayPalReaderTippingStyleDefaultCreator : Parcelable.Creator<Default> {
            override fun createFromParcel(parcel: Parcel): Default {
                // Consumes the marker written by writeToParcel so the parcel position stays
                // aligned, then ignores its value.
                parcel.readInt()
                return Default
            }

            override fun newArray(size: Int): Array<Default?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PredefinedPercentage(
        val options: TippingPercentageOptions? = null
    ) : PayPalReaderTippingStyle() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PredefinedPercentage) return false
            if (options != other.options) return false
            return true
        }

        /**
         * Equality and hash depend only on options; a null options hashes to 0 through Kotlin's
         * nullable hashCode, so all null-option instances are equal.
         */
        override fun hashCode(): Int {
            return options.hashCode()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A leading 0 marks null options, and a 1 is followed by the three option ints; for
            // example, options (10, 15, 20) writes 1, 10, 15, 20.
            if (options == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                options.writeToParcel(parcel, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PredefinedPercentage> =
                PredefinedPercentage.PayPalReaderTippingStylePredefinedPercentageCreator()
        }


        class PayPalReaderTippingStylePredefinedPercentageCreator :
            Parcelable.Creator<PredefinedPercentage> {
            override fun createFromParcel(parcel: Parcel): PredefinedPercentage {
                return PredefinedPercentage(
                    options = if (parcel.readInt() == 0) {
                        null
                    } else {
                        TippingPercentageOptions.CREATOR.createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<PredefinedPercentage?> {
                return arrayOfNulls(size)
            }
        }
    }

    object CustomAmount : PayPalReaderTippingStyle() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Same single-int layout as Default; the creator below reads the int and discards it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CustomAmount> = CustomAmount.PayPalReaderTippingStyleCustomAmountCreator()


        class PayPalReaderTippingStyleCustomAmountCreator : Parcelable.Creator<CustomAmount> {
            override fun createFromParcel(parcel: Parcel): CustomAmount {
                parcel.readInt()
                return CustomAmount
            }

            override fun newArray(size: Int): Array<CustomAmount?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * None is the default PayPal style in both tipping configurations and makes that half of
     * isTippingConfigured false.
     */
    object None : PayPalReaderTippingStyle() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<None> = None.PayPalReaderTippingStyleNoneCreator()


        class PayPalReaderTippingStyleNoneCreator : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                parcel.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }
    }

    object SDKConfigured : PayPalReaderTippingStyle() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Serialized like the other singletons: one ignored int, after which the shared instance
         * is returned.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SDKConfigured> = SDKConfigured.PayPalReaderTippingStyleSDKConfiguredCreator()


        class PayPalReaderTippingStyleSDKConfiguredCreator : Parcelable.Creator<SDKConfigured> {
            override fun createFromParcel(parcel: Parcel): SDKConfigured {
                parcel.readInt()
                return SDKConfigured
            }

            override fun newArray(size: Int): Array<SDKConfigured?> {
                return arrayOfNulls(size)
            }
        }
    }
}
