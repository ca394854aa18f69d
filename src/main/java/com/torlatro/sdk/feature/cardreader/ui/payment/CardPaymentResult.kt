/*
 * Models the end of a card payment as one of three parcelable outcomes: Completed with a
 * transaction payload, Failed with a CardFailureReason, or Canceled with an optional transaction
 * id. Each outcome also carries the reader connection type as an optional string. Every variant
 * writes its fields in a fixed order, and its CREATOR reads them back in that order. toResult
 * converts a failure from the payment layer into either Failed or Canceled, folding most low-level
 * errors into TechnicalError with a fixed label.
 */
package com.torlatro.sdk.feature.cardreader.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.ui.TorlatroResult
import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.*
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentResult.Canceled
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentResult.Failed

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
         * writeParcelable records the payload's class name ahead of its data, so the read side can
         * locate the matching creator.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(payload, flags)
            dest.writeString(readerConnectionType)
        }

        /**
         * Zero declares that the parcel holds no file descriptors.
         */
        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Completed> {
            /**
             * Returns null if the source is null or the payload reads back as null. In either case
             * readerConnectionType is not read.
             */
            override fun createFromParcel(source: Parcel?): Completed? {
                if (source != null) {
                    // Transaction's class loader is used to resolve the payload class name stored
                    // in the parcel.
                    val payload = source.readParcelable<Transaction.ResultPayload>(
                        Transaction::class.java.classLoader
                    )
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

        /**
         * The reason is written before readerConnectionType, matching the read order in
         * createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Stores the concrete subtype's class name, so reading back yields NetworkError,
            // TechnicalError and so on rather than the sealed base type.
            dest.writeParcelable(reason, flags)
            dest.writeString(readerConnectionType)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Failed> {
            override fun createFromParcel(source: Parcel?): Failed? {
                if (source != null) {
                    // readParcelable dispatches to the subtype's CREATOR by the stored class name.
                    // TechnicalError's creator can itself return null, which makes this method
                    // return null too.
                    val reason = source.readParcelable<CardFailureReason>(
                        CardFailureReason::class.java.classLoader
                    )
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
         * readerConnectionType is left out of this text.
         */
        override fun toString() = "Canceled[$transactionId]"

        /**
         * transactionId is written first even when null, and the creator reads both strings in
         * this same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(transactionId)
            dest.writeString(readerConnectionType)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Canceled> {
            /**
             * Unlike Completed and Failed, this never returns null: a null source gives
             * Canceled(null, null).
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

/**
 * Maps a payment-layer failure to the outcome returned to callers, attaching the given
 * readerConnectionType to every result. User, reader, generic, aborted, timed-out, interrupted and
 * closed cancellations become Canceled without an id, while TransactionCancelledFailure keeps its
 * transactionId. Network, not-authorized, above-maximum, below-minimum and illegal-argument
 * failures get their own reasons. Everything else becomes TechnicalError, labelled mostly by the
 * failure name minus "Failure". The exceptions are that server errors become "BackendError" and
 * keep their transactionId, and NoResultFailure becomes "EmptyPayload".
 */
internal fun FailureReason.toResult(readerConnectionType: String?): CardPaymentResult {
    // This when has no else branch, so it compiles only while every subtype of the payment
    // FailureReason has a branch here. Adding a new subtype requires a new branch before the code
    // builds again.
    return when (this) {
        is IllegalArgumentsFailure -> Failed(CardFailureReason.IllegalArguments(), readerConnectionType)
        is ReaderDisconnectedFailure -> Failed(CardFailureReason.TechnicalError("ReaderDisconnected"), readerConnectionType)
        is CantFetchDescriptorsFailure -> Failed(CardFailureReason.TechnicalError("CantFetchDescriptors"), readerConnectionType)
        is NoInitTransactionCommandFailure -> Failed(CardFailureReason.TechnicalError("NoInitTransactionCommand"), readerConnectionType)
        is NoCaptureGratuityCommandFailure -> Failed(CardFailureReason.TechnicalError("NoCaptureGratuityCommand"), readerConnectionType)
        is NoInitGratuityV3CommandFailure -> Failed(CardFailureReason.TechnicalError("NoInitGratuityV3Command"), readerConnectionType)
        is GratuityErrorFailure -> Failed(CardFailureReason.TechnicalError("GratuityError"), readerConnectionType)
        is InitializationFailedFailure -> Failed(CardFailureReason.TechnicalError("InitializationFailed"), readerConnectionType)
        is EmptyResponseFailure -> Failed(CardFailureReason.TechnicalError("EmptyResponse"), readerConnectionType)
        is ServerErrorFailure -> Failed(CardFailureReason.TechnicalError("BackendError", transactionId), readerConnectionType)
        is TransactionCancelledFailure -> Canceled(transactionId, readerConnectionType)
        is EmptyContextFailure -> Failed(CardFailureReason.TechnicalError("EmptyContext"), readerConnectionType)
        is NoResultFailure -> Failed(CardFailureReason.TechnicalError("EmptyPayload"), readerConnectionType)
        is UnsupportedConversationFailure -> Failed(CardFailureReason.TechnicalError("UnsupportedConversation"), readerConnectionType)
        is NetworkFailure -> Failed(CardFailureReason.NetworkError(), readerConnectionType)
        is AboveMaximumFailure -> Failed(CardFailureReason.AboveMaximum(), readerConnectionType)
        is BelowMinimumFailure -> Failed(CardFailureReason.BelowMinimum(), readerConnectionType)
        is RequireBankVerificationFailure -> Failed(CardFailureReason.TechnicalError("RequireBankVerification"), readerConnectionType)
        is EmptyConfigurationFailure -> Failed(CardFailureReason.TechnicalError("EmptyConfiguration"), readerConnectionType)
        is EmptyMinimumAmountFailure -> Failed(CardFailureReason.TechnicalError("EmptyMinimumAmount"), readerConnectionType)
        is PaymentMethodNotSupportedFailure -> Failed(CardFailureReason.TechnicalError("PaymentMethodNotSupported"), readerConnectionType)
        is CurrencyNotSupportedFailure -> Failed(CardFailureReason.TechnicalError("CurrencyNotSupported"), readerConnectionType)
        is NotAuthorizedFailure -> Failed(CardFailureReason.NotAuthorized(), readerConnectionType)
        is UserCancelledFailure -> Canceled(readerConnectionType = readerConnectionType)
        is ReaderCancelledFailure -> Canceled(readerConnectionType = readerConnectionType)
        is CancelledFailure -> Canceled(readerConnectionType = readerConnectionType)
        is AbortedFailure -> Canceled(readerConnectionType = readerConnectionType)
        is TimedOutFailure -> Canceled(readerConnectionType = readerConnectionType)
        is InterruptedFailure -> Canceled(readerConnectionType = readerConnectionType)
        is ClosedFailure -> Canceled(readerConnectionType = readerConnectionType)
    }
}
