package com.torlatro.sdk.feature.cardreader.ui

import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import com.torlatro.sdk.features.Action

/**
 * Defines the request from the client to process with the feature.
 *
 * Options for a payment can be set in [InternalTippingConfiguration].
 * The transaction reference text is given as a [TransactionReference].
 */
public sealed interface CardAction : Action {
    /**
     * See [CardAction]
     */
    public interface CardPayment : CardAction, com.torlatro.sdk.features.Payment {
        public val tippingConfiguration: InternalTippingConfiguration?
        public val reference: TransactionReference
        public val amount: Long
        public val enableInstallments: Boolean
    }

    /**
     * See [CardAction]
     */
    public interface CardRefund : CardAction, com.torlatro.sdk.features.Refund {
        /**
         * Nullable in the type, but validate() rejects a refund that leaves it null.
         */
        public val paymentReferenceId: String?
        public val amount: Long

        /**
         * See [com.torlatro.sdk.feature.cardreader.payment.TransactionReference]
         */
        public val refundReference: TransactionReference

        /**
         * Only paymentReferenceId is checked; amount and refundReference pass whatever their
         * values.
         */
        override fun validate(): Result<Unit> {
            return if (paymentReferenceId == null) {
                Result.failure(IllegalArgumentException("paymentReferenceId must be set"))
            } else {
                Result.success(Unit)
            }
        }
    }
}
