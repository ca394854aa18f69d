/*
 * Holds the commission figures of a QR-code payment and carries them through a Parcel.
 * writeToParcel and CREATOR.createFromParcel must use the same field order: totalAmount, vatAmount
 * and vatRate as flagged numbers, then modelId, then the nested model. Only totalAmount is exposed
 * through the interface, as fee.
 */
package com.torlatro.sdk.feature.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcPaymentCommissionImpl(
    private val totalAmount: Long?,
    private val vatAmount: Long?,
    private val vatRate: Double?,
    private val modelId: String?,
    private val model:QrcPayment.Commission.Model?): QrcPayment.Commission,Parcelable {
    override val fee: Long?
        get() = totalAmount

    /**
     * Each nullable number is preceded by an int flag, 0 for null and 1 for present, because
     * writeLong and writeDouble cannot encode null; vatAmount 250 writes 1 then 250, and null
     * writes only 0.
     */
    override fun writeToParcel(dest: Parcel, f: Int) {
        with(dest) {
            if(null == totalAmount) writeInt(0) else {
                writeInt(1)
                writeLong(totalAmount)
            }
            if(null == vatAmount) writeInt(0) else {
                writeInt(1)
                writeLong(vatAmount)
            }
            if(null == vatRate) writeInt(0) else {
                writeInt(1)
                writeDouble(vatRate)
            }
            writeString(modelId)
            writeParcelable(model, f)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<QrcPaymentCommissionImpl> {
            // Reads fields in write order; each flag decides whether the next long or double is
            // consumed, so any mismatch would shift every later field.
            override fun createFromParcel(parcel: Parcel) = QrcPaymentCommissionImpl(
                if(0 == parcel.readInt()) null else parcel.readLong(),
                if (0 == parcel.readInt()) null else parcel.readLong(),
                if (0 == parcel.readInt()) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readParcelable(QrcPaymentCommissionImpl::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentCommissionImpl>(size)
        }
    }
}
