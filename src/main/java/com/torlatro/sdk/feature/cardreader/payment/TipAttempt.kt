/*
 * Groups tip-related payment step types. The style, event and status steps are sealed subtypes of
 * TipAttempt, each adding its own read-only data.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.OperationStatus
import tip.model.TipEvent
import tip.model.TipLimitError
import tip.model.TipState
import tip.model.TipStyle

interface TipAttempt : PaymentStep.PaymentAttempt {

    sealed interface TipStyleStep : TipAttempt {
        val tipStyle: TipStyle
        val tipLimitError: TipLimitError
    }

    sealed interface TipEventStep : TipAttempt {
        val tipEvent: TipEvent?
    }

    sealed interface TipStatusStep : TipAttempt {
        val tipState: TipState
        val tipAmount: Long
        val status: OperationStatus
    }

    /**
     * These three extend PaymentStep types directly rather than TipAttempt.
     */
    sealed interface TipAttemptBase : PaymentStep.PaymentAttempt
    sealed interface SignatureRequired : PaymentStep.PaymentAttempt.AttemptSignatureRequired

    sealed interface TipPaymentStep : PaymentStep
}
