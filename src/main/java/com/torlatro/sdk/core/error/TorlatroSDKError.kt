/*
 * Failure result that carries a TorlatroSDKFailureReason and travels as a Parcelable. The reason
 * is its only parcel content: writeToParcel writes it and the CREATOR reads it back.
 */
package com.torlatro.sdk.core.error

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.ui.TorlatroResult

public class TorlatroSDKError(
    public val reason: TorlatroSDKFailureReason
) : Parcelable, TorlatroResult.Failed {

    override fun toString(): String = "TorlatroSDKError[$reason]"

    override fun describeContents(): Int = 0

    @SuppressLint("WriteToParcelMissingNestedParcelable")
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The reason is the only value written, so createFromParcel must read back exactly this
        // one nested Parcelable.
        parcel.writeParcelable(reason, flags)
    }

    public class TorlatroSDKErrorCreator : Parcelable.Creator<TorlatroSDKError> {
        @SuppressLint("ParcelClassLoader")
        override fun createFromParcel(parcel: Parcel): TorlatroSDKError =
            TorlatroSDKError(parcel.readParcelable(TorlatroSDKError::class.java.classLoader))

        override fun newArray(size: Int): Array<TorlatroSDKError?> = arrayOfNulls(size)
    }

    public companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when it
         * unparcels this class.
         */
        @JvmField
        @SuppressLint("ParcelClassLoader")
        public val CREATOR: Parcelable.Creator<TorlatroSDKError> = TorlatroSDKErrorCreator()
    }
}
