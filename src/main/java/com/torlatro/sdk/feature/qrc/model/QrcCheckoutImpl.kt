/*
 * Parcelable checkout holding products, optional discounts, a service charge, references and a
 * total amount. writeToParcel emits the fields in constructor order and createFromParcel reads
 * them back in that same order, so any added field has to go into both at the same position.
 * Nested items are written with writeParcelable and read with this class's class loader.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcCheckoutImpl(

    override val products: List<Product>,
    override val discounts: List<Discount>?,
    override val serviceCharge: ServiceCharge,
    override val references: QrcReferences,
    override val amount: Long,

    ) : QrcCheckout() {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each list is stored as a count followed by that many items, so two products give 2 and
        // then two parcelables.
        dest.writeInt(products.size)
        products.forEach {
            dest.writeParcelable(it, flags)
        }
        // A null list writes only the flag 0, while an empty list writes 1 and then a count of 0,
        // so the two cases stay distinct after reading.
        when (discounts) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(discounts.size)
                discounts.forEach {
                    dest.writeParcelable(it, flags)
                }
            }
        }
        dest.writeParcelable(serviceCharge, flags)
        dest.writeParcelable(references, flags)
        dest.writeLong(amount)
    }

    companion object CREATOR : Parcelable.Creator<QrcCheckoutImpl> {
        override fun createFromParcel(parcel: Parcel): QrcCheckoutImpl {
            return QrcCheckoutImpl(
                List(parcel.readInt()) { parcel.readParcelable<Product>(QrcCheckoutImpl::class.java.classLoader)!! },
                with(parcel.readInt()) {
                    when (this) {
                        0 -> null
                        else -> {
                            List(parcel.readInt()) {
                                parcel.readParcelable<Discount>(QrcCheckoutImpl::class.java.classLoader)!!
                            }
                        }
                    }
                },
                parcel.readParcelable(QrcCheckoutImpl::class.java.classLoader)!!,
                parcel.readParcelable(QrcCheckoutImpl::class.java.classLoader)!!,
                parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<QrcCheckoutImpl?> {
            return arrayOfNulls(size)
        }
    }
}
