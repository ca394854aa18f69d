/*
 * Parcelable tip details holding a single tip amount stored as a serialized BigDecimal.
 */
package com.fenvevo.txresult.api.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class TipAdditionalTransactionDetails(
    val tipAmount: BigDecimal
): AdditionalTransactionDetails {
    override fun describeContents() = 0
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(tipAmount)
    }
    
    class Creator : Parcelable.Creator<TipAdditionalTransactionDetails> {
        /**
         * The cast throws if the next serialized value in the parcel is not a BigDecimal.
         */
        override fun createFromParcel(parcel: Parcel) =
            TipAdditionalTransactionDetails(parcel.readSerializable() as BigDecimal)
        
        override fun newArray(size: Int): Array<TipAdditionalTransactionDetails?> = arrayOfNulls(size)
    }
    
    companion object {
        /**
         * Static CREATOR field that Android uses to rebuild the object from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TipAdditionalTransactionDetails> = Creator()
    }
}
