/*
 * Declares the states of a card payment as interfaces, so handlers branch on type and read only
 * the data each state declares. Most nested types extend PaymentStep and so carry the transaction
 * PaymentConfig. PaymentSession, PlainPaymentState and PaymentReady extend ReaderEvent directly
 * and have no transaction. The Config variants pair a PaymentSession transactionConfig with a
 * payload, a detached flag, merchant info or a failure reason.
 */
package com.torlatro.sdk.feature.cardreader.payment

interface PaymentStep : cardreader.ReaderEvent.ReaderSessionEvent {
    val transaction: app.cardpayment.PaymentConfig

    interface PaymentDetails : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val configs: List<cardreader.AccessibilityConfiguration>
        val mode: cardreader.AccessibilityMode
    }

    interface PaymentReceipts : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val receipts: List<app.cardpayment.InstallmentOption>
    }

    /**
     * Carries reader info and card status but no transaction; PaymentReady declares the same two
     * types under other names.
     */
    interface PaymentSession : cardreader.ReaderEvent {
        val paymentMethod: cardreader.CardReaderInfo
        val paymentSettings: cardreader.CardStatus
    }

    /**
     * The base of the card payment states (CardPaymentState). Like PaymentSession it extends
     * ReaderEvent rather than PaymentStep, since those states name their own transaction type.
     */
    interface PlainPaymentState : cardreader.ReaderEvent

    interface PaymentWithAmount : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val digits: Int
    }

    interface PaymentAmountAware : com.torlatro.sdk.feature.cardreader.payment.PaymentStep.PaymentWithAmount {
    }

    /**
     * PaymentStarted through PaymentCancelled, PaymentFinal and TransactionCompletedState add no
     * members, so only their type tells them apart.
     */
    interface PaymentStarted : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
    }

    interface PaymentCompleted : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
    }

    interface PaymentDeclined : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
    }

    interface PaymentCancelled : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
    }

    interface PaymentWithConfig : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val transactionConfig: app.cardpayment.PaymentSession
    }

    /**
     * Shares transactionConfig with PaymentWithConfig but does not extend it, so a check for
     * PaymentWithConfig does not match this state; the same holds for every other Config variant.
     */
    interface PaymentConfigFlagged : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val isDetachedFromReader: Boolean
        val transactionConfig: app.cardpayment.PaymentSession
    }

    interface PaymentConfigTerminal : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val payload: app.cardpayment.ApprovedPayload
        val transactionConfig: app.cardpayment.PaymentSession
        val merchantInfo: app.cardpayment.PublicName
    }

    /**
     * Combines the fields of PaymentBasePayload and PaymentConfigFlagged without extending either.
     */
    interface PaymentConfigRecord : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val payload: app.cardpayment.ApprovedPayload
        val isDetachedFromReader: Boolean
        val transactionConfig: app.cardpayment.PaymentSession
    }

    interface PaymentConfigLimit : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val transactionConfig: app.cardpayment.PaymentSession
        val reason: com.torlatro.sdk.feature.cardreader.payment.PaymentFailureReason
    }

    /**
     * Holds a FailureReason, the type PaymentResponseHandler reports, while PaymentFailure and
     * PaymentConfigLimit hold a PaymentFailureReason.
     */
    interface PaymentFailureState : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val failure: com.torlatro.sdk.feature.cardreader.payment.FailureReason
    }

    interface PaymentConfigSigned : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val payload: app.cardpayment.ApprovedPayload
        val transactionConfig: app.cardpayment.PaymentSession
    }

    interface PaymentConfigAccepted : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val payload: app.cardpayment.ApprovedPayload
        val transactionConfig: app.cardpayment.PaymentSession
    }

    interface PaymentBasePayload : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val payload: app.cardpayment.ApprovedPayload
    }

    interface PaymentAttempt : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        /**
         * Nested in PaymentAttempt but extends only PaymentStep, so it lacks cardReading,
         * retryCount and isCardPresent. AttemptPinRequired is the same, and only AttemptSucceeded
         * inherits them.
         */
        interface AttemptSignatureRequired : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
            val nextStep: com.torlatro.sdk.feature.cardreader.payment.AmountError
        }

        interface AttemptSucceeded : com.torlatro.sdk.feature.cardreader.payment.PaymentStep.PaymentAttempt {
        }

        interface AttemptPinRequired : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
            val nextStep: com.torlatro.sdk.feature.cardreader.payment.AmountError
        }

        val cardReading: gratuity.GratuityMode
        val retryCount: Int
        val isCardPresent: Boolean
    }

    interface PaymentConfirmable : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val lastAttempt: Boolean
    }

    interface PaymentReady : cardreader.ReaderEvent {
        val info: cardreader.CardReaderInfo
        val stats: cardreader.CardStatus
    }

    interface PaymentFailure : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
        val reason: com.torlatro.sdk.feature.cardreader.payment.PaymentFailureReason
    }

    interface TransactionCompletedState : com.torlatro.sdk.feature.cardreader.payment.PaymentStep

    /**
     * Has no supertype of its own and serves as a namespace; its members extend GratuityStep
     * rather than PaymentStep.
     */
    interface GratuityError {
        interface UnsupportedType : com.torlatro.sdk.feature.cardreader.payment.GratuityStep

        /**
         * Declares the same error field as AmountErrorMessage, so only their type tells them
         * apart.
         */
        interface ErrorMessage : com.torlatro.sdk.feature.cardreader.payment.GratuityStep {
            val error: com.torlatro.sdk.feature.cardreader.payment.AmountError
        }

        interface AmountErrorMessage : com.torlatro.sdk.feature.cardreader.payment.GratuityStep {
            val error: com.torlatro.sdk.feature.cardreader.payment.AmountError
        }
    }

    interface PaymentFinal : com.torlatro.sdk.feature.cardreader.payment.PaymentStep {
    }
}
