/*
 * Refund outcomes passed as parcelables, each also typed as the matching TorlatroResult kind.
 * Failed and Completed each write one nested parcelable, and their CREATOR reads it back with that
 * type's class loader. Canceled writes nothing and is rebuilt as a fresh instance.
 */
package com.torlatro.sdk.feature.cardreader.ui.refunds

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundFailureReason
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundPayload
import com.torlatro.sdk.ui.TorlatroResult

internal sealed class RefundResult : Parcelable {

    internal class Canceled : RefundResult(), TorlatroResult.Cancelled {

        override fun describeContents(): Int = 0

        /**
         * Nothing is written, so createFromParcel reads nothing back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = Unit

        public companion object CREATOR : Parcelable.Creator<Canceled> {

            override fun createFromParcel(source: Parcel) = Canceled()

            override fun newArray(size: Int) = Array<Canceled?>(size) { null }
        }
    }

    internal class Failed(
        public val reason: RefundFailureReason
    ) : RefundResult(), TorlatroResult.Failed {

        /**
         * Writes only the reason, which is the single value createFromParcel reads.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(reason, flags)

        override fun describeContents(): Int = 0

        public companion object CREATOR : Parcelable.Creator<Failed> {

            /**
             * Gives null, not a Failed, when the parcel is null or the nested read returns null.
             */
            override fun createFromParcel(source: Parcel?) =
                source?.readParcelable<RefundFailureReason>(RefundFailureReason::class.java.classLoader)?.let(::Failed)

            override fun newArray(size: Int) = Array<Failed?>(size) { null }
        }
    }

    internal class Completed(
        public val payload: RefundPayload
    ) : RefundResult(), TorlatroResult.Completed<RefundPayload> {

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(payload, flags)

        override fun describeContents(): Int = 0

        public companion object CREATOR : Parcelable.Creator<Completed> {

            /**
             * Same null handling as Failed: a missing parcel or payload yields null.
             */
            override fun createFromParcel(source: Parcel?) =
                source?.readParcelable<RefundPayload>(RefundPayload::class.java.classLoader)?.let(::Completed)

            /**
             * Slots start as null until the framework fills them.
             */
            override fun newArray(size: Int) = Array<Completed?>(size) { null }
        }
    }
}
