/*
 * Parcelable cash details holding the amount paid and the cash back, both written as serialized
 * BigDecimal values.
 */
package com.fenvevo.txresult.api.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class CashAdditionalTransactionDetails(
    val cashPaid: BigDecimal,
    val cashBack: BigDecimal
): AdditionalTransactionDetails {
    override fun describeContents() = 0
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(cashPaid)
        parcel.writeSerializable(cashBack)
    }
    
    class Creator : Parcelable.Creator<CashAdditionalTransactionDetails> {
        /**
         * Reads the values in the order writeToParcel wrote them, cashPaid then cashBack; if
         * either order changed, the two amounts would silently swap.
         */
        override fun createFromParcel(parcel: Parcel) = CashAdditionalTransactionDetails(
            cashPaid = parcel.readSerializable() as BigDecimal,
            cashBack = parcel.readSerializable() as BigDecimal
        )
        
        override fun newArray(size: Int): Array<CashAdditionalTransactionDetails?> = arrayOfNulls(size)
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CashAdditionalTransactionDetails> = Creator()
    }
}
