/*
 * Models the online authorisation steps as interfaces that all carry the payment session. The
 * batch step holds reader commands with their raw results and the approval or decline, while the
 * fast contactless steps carry an approval, a decline or a failed command.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ApprovedPayload
import app.cardpayment.PaymentSession
import cardreader.Command
import cardreader.payment.json.EmvStatusDetails

/**
 * A payment step of the online authorisation of a transaction.
 */
interface TransactionAuthStep : PaymentStep {
    val transactionConfig: PaymentSession

    interface AuthRequiredStep : TransactionAuthStep {
        /**
         * Raw reader responses, one byte array each, kept unparsed.
         */
        val response: List<ByteArray>
    }

    interface AuthBatchStep : TransactionAuthStep {
        val commands: List<Command>
        val results: List<ByteArray>
        /**
         * Both payloads are nullable here, unlike the fast contactless steps, where the approval
         * or decline is required.
         */
        val approvedPayload: ApprovedPayload?
        val declinedPayload: EmvStatusDetails?
    }

    interface DisplayApprovedMessageFailedStep : TransactionAuthStep {
        val approvedPayload: ApprovedPayload
    }

    interface FastContactlessApprovedStep : TransactionAuthStep {
        val approvedPayload: ApprovedPayload
        /**
         * Carries whether the approval arrived detached from the reader, next to the approved
         * payload.
         */
        val isDetachedFromReader: Boolean
    }

    interface FastContactlessCommandFailedStep : TransactionAuthStep

    interface FastContactlessDeclinedStep : TransactionAuthStep {
        val declinedPayload: EmvStatusDetails
    }
}
