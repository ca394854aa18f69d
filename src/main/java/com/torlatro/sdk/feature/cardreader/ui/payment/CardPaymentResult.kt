package com.torlatro.sdk.feature.cardreader.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.ui.TorlatroResult

/**
 * Result of a card payment.
 */
sealed class CardPaymentResult : Parcelable {

    /**
     * Payment completed successfully.
     */
    class Completed(
        val payload: Transaction.ResultPayload,
        val readerConnectionType: String?,
    ) : CardPaymentResult(), TorlatroResult.Completed<Transaction.ResultPayload> {

        /**
         * payload is written before the connection type; createFromParcel reads them in that
         * order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(payload, flags)
            dest.writeString(readerConnectionType)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Completed> {
            override fun createFromParcel(source: Parcel?): Completed? {
                if (source != null) {
                    // An explicit class loader is passed because the framework default cannot
                    // resolve the app's classes.
                    val payload = source.readParcelable<Transaction.ResultPayload>(
                        Transaction::class.java.classLoader
                    )
                    // If no payload can be read, null is returned and the connection type is left
                    // unread.
                    if (payload != null) {
                        val readerConnectionType = source.readString()
                        return Completed(payload, readerConnectionType)
                    }
                }
                return null
            }

            override fun newArray(size: Int): Array<Completed?> = arrayOfNulls(size)
        }
    }

    /**
     * Payment has failed.
     */
    class Failed(
        val reason: CardFailureReason,
        val readerConnectionType: String?,
    ) : CardPaymentResult(), TorlatroResult.Failed {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(reason, flags)
            dest.writeString(readerConnectionType)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Failed> {
            override fun createFromParcel(source: Parcel?): Failed? {
                if (source != null) {
                    // The loader is needed to resolve whichever CardFailureReason subclass was
                    // written.
                    val reason = source.readParcelable<CardFailureReason>(
                        CardFailureReason::class.java.classLoader
                    )
                    // A missing reason gives null rather than a Failed without one.
                    if (reason != null) {
                        val readerConnectionType = source.readString()
                        return Failed(reason, readerConnectionType)
                    }
                }
                return null
            }

            override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
        }
    }

    /**
     * Payment flow was canceled.
     *
     * @property transactionId The id of the transaction, if any.
     * @property readerConnectionType type of the connection to the reader.
     */
    class Canceled(
        private val transactionId: String? = null,
        val readerConnectionType: String?,
    ) : CardPaymentResult(), TorlatroResult.Cancelled {

        /**
         * readerConnectionType is left out of this string.
         */
        override fun toString() = "Canceled[$transactionId]"

        /**
         * Both strings may be null; writeString records a null and readString returns it.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(transactionId)
            dest.writeString(readerConnectionType)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Canceled> {
            /**
             * Unlike Completed and Failed, this never returns null: a null source yields a
             * Canceled with both fields null.
             */
            override fun createFromParcel(source: Parcel?): Canceled {
                val transactionId = source?.readString()
                val readerConnectionType = source?.readString()
                return Canceled(transactionId, readerConnectionType)
            }

            override fun newArray(size: Int): Array<Canceled?> = arrayOfNulls(size)
        }
    }
}
