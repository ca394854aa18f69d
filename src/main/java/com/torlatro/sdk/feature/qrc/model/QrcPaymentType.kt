/*
 * Enumerates the supported QR-code payment types as a sealed set of singleton objects, each
 * carrying the name that toString returns. Every object parcels itself as a single int marker, and
 * its CREATOR reads that marker and returns the same singleton. Because of this, identity checks
 * and exhaustive when-expressions still hold after unparcelling. A new type needs its own object
 * with a matching CREATOR and writeToParcel pair.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Types of QRC payments
 */
public sealed class QrcPaymentType private constructor(private val name: String): Parcelable {
    public object PayPal: QrcPaymentType("PayPal") {
        @JvmField
        val CREATOR = object: Parcelable.Creator<QrcPaymentType.PayPal> {
            // The marker is read only to move the parcel past what writeToParcel wrote; its value
            // is not checked.
            override fun createFromParcel(parcel: Parcel): QrcPaymentType.PayPal {
                parcel.readInt()
                return QrcPaymentType.PayPal
            }

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentType.PayPal>(size)
        }

        /**
         * Writes one int so the parcelled form is not empty; the matching CREATOR consumes it.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        override fun describeContents() = 0
    }

    public object Venmo: QrcPaymentType("Venmo") {
        @JvmField
        val CREATOR = object: Parcelable.Creator<QrcPaymentType.Venmo> {
            override fun createFromParcel(parcel: Parcel): QrcPaymentType.Venmo {
                parcel.readInt()
                return QrcPaymentType.Venmo
            }

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentType.Venmo>(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        override fun describeContents() = 0

    }

    public object Klarna: QrcPaymentType("Klarna") {
        @JvmField
        val CREATOR = object: Parcelable.Creator<QrcPaymentType.Klarna> {
            override fun createFromParcel(parcel: Parcel): QrcPaymentType.Klarna {
                parcel.readInt()
                return QrcPaymentType.Klarna
            }

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentType.Klarna>(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        override fun describeContents() = 0

    }

    /**
     * Returns the name given to the constructor, for example "Venmo" for QrcPaymentType.Venmo.
     */
    override fun toString(): String = name
}
