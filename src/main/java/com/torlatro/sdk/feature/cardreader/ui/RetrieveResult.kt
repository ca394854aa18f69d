/*
 * Represents the three parcelable outcomes of retrieving a card payment: Canceled with no data,
 * Failed with a reason, and Completed with a payload. Each outcome also implements the matching
 * TorlatroResult type. Each companion object is itself the Parcelable.Creator.
 */
package com.torlatro.sdk.feature.cardreader.ui

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.cardreader.payment.refunds.CardPaymentPayload
import com.torlatro.sdk.feature.cardreader.payment.refunds.RetrieveCardPaymentFailureReason
import com.torlatro.sdk.ui.TorlatroResult

/**
 * Result of retrieve transaction process.
 */
public sealed class RetrieveResult : Parcelable {
    /**
     * Writes nothing to the parcel, and its creator builds a fresh instance without reading
     * anything.
     */
    public class Canceled : RetrieveResult(), TorlatroResult.Cancelled {
        override fun describeContents(): Int = 0

        public override fun writeToParcel(dest: Parcel, flags: Int) {
            // empty
        }

        /**
         * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that
         * Android's Parcelable lookup expects.
         */
        public companion object CREATOR : Parcelable.Creator<Canceled> {
            override fun createFromParcel(source: Parcel): Canceled = Canceled()

            override fun newArray(size: Int): Array<Canceled?> = arrayOfNulls(size)
        }
    }

    public class Failed(public val reason: RetrieveCardPaymentFailureReason) : RetrieveResult(), TorlatroResult.Failed {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(reason, flags)
        }

        override fun describeContents(): Int = 0

        public companion object CREATOR : Parcelable.Creator<Failed> {
            /**
             * Returns null instead of a Failed when the parcel is null or the reason reads back as
             * null.
             */
            override fun createFromParcel(source: Parcel?): Failed? =
                source?.readParcelable<RetrieveCardPaymentFailureReason>(RetrieveCardPaymentFailureReason::class.java.classLoader)?.let {
                    Failed(
                        it,
                    )
                }

            override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
        }
    }

    public class Completed(
        val payload: CardPaymentPayload,
    ) : RetrieveResult(),
        TorlatroResult.Completed<CardPaymentPayload> {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(payload, flags)
        }

        override fun describeContents(): Int = 0

        public companion object CREATOR : Parcelable.Creator<Completed> {
            /**
             * Like Failed, this returns null when the parcel is null or the payload reads back as
             * null.
             */
            override fun createFromParcel(source: Parcel?): Completed? = source?.readParcelable<CardPaymentPayload>(CardPaymentPayload::class.java.classLoader)?.let {
                Completed(
                    it,
                )
            }

            override fun newArray(size: Int): Array<Completed?> = arrayOfNulls(size)
        }
    }
}
