/*
 * Holds a QRC payment and moves it through a Parcel. writeToParcel and CREATOR.createFromParcel
 * walk the same thirteen fields in the same order, so adding or reordering a field means changing
 * both of them. The QrcPayment members reference and description are not stored; they are derived
 * from the stored fields.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A payment as the QRC service returns it. rawData keeps the source JSON; uuid is the payment's id
 * at the service (its refund path uses it), trackingUniqueReference the reference of the action
 * that took it, if any.
 */
internal class QrcPaymentImpl(
    val rawData: String,
    paymentType: String?,
    val uuid: String,
    val receiverOrganization: String?,
    override val amount: Long,
    override val currency: String?,
    val country: String?,
    val referenceNumber: String?,
    val references: BaseQrcReferences?,
    val createdAt: String?,
    override val commission: QrcPayment.Commission?,
    override val details: QrcPayment.Details?,
    val trackingUniqueReference: String? = null,
) : QrcPayment {
    override val type: String? = paymentType

    /**
     * The tracking reference wins when it is set. When both it and referenceNumber are null, the
     * reference is an empty string.
     */
    override val reference: String
        get() = trackingUniqueReference ?: referenceNumber.orEmpty()

    override val description: String
        get() = uuid

    override fun describeContents() = 0

    /**
     * Strings in constructor order, then the nested parcelables with their class names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(rawData)
            writeString(type)
            writeString(uuid)
            writeString(receiverOrganization)
            writeLong(amount)
            writeString(currency)
            writeString(country)
            writeString(referenceNumber)
            // A null references is written as null by writeParcelable, and readParcelable gives
            // null back on the read side.
            writeParcelable(references, flags)
            writeString(createdAt)
            writeParcelable(commission, flags)
            writeParcelable(details, flags)
            writeString(trackingUniqueReference)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcPaymentImpl> {
            override fun createFromParcel(parcel: Parcel): QrcPaymentImpl {
                // This class's loader resolves the class names that writeParcelable stored for the
                // nested parcelables.
                val loader = QrcPaymentImpl::class.java.classLoader
                // rawData and uuid are non-null here, so a null string read from the parcel
                // becomes empty. The other strings stay nullable.
                return QrcPaymentImpl(
                    parcel.readString().orEmpty(),
                    parcel.readString(),
                    parcel.readString().orEmpty(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(loader),
                    parcel.readString(),
                    parcel.readParcelable(loader),
                    parcel.readParcelable(loader),
                    parcel.readString(),
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentImpl>(size)
        }
    }
}
