/*
 * Groups the marker interfaces a card payment state can implement. Each one adds read-only data: a
 * nullable EMV status result, an approved transaction, a confirmation flag, captured signature
 * images, or nullable data frames and card entry commands.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ApprovedPayload
import cardreader.Command
import cardreader.payment.json.EmvStatusDetails

interface CardPaymentState : PaymentStep.PlainPaymentState {
    interface ResultState: CardPaymentState {
        val paymentResult: EmvStatusDetails?
    }

    interface TransactionState : CardPaymentState {
        val transaction: ApprovedPayload
    }

    interface ConfirmableState : CardPaymentState {
        val transaction: ApprovedPayload
        val isConfirmed: Boolean
    }

    /**
     * Adds no members beyond those inherited from CardPaymentState.
     */
    interface BasicState : CardPaymentState

    interface SignatureImagesState : CardPaymentState {
        val signatureImages: List<ByteArray>
    }

    interface TransactionDetailsState : CardPaymentState {
        val transaction: ApprovedPayload
        val paymentResult: EmvStatusDetails?
        val dataFrames: List<ByteArray>?
        val cardEntries: List<Command>?
    }
}
