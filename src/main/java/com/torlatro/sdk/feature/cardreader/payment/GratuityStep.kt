package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.OperationStatus
import gratuity.GratuityMode
import tip.model.TipEvent
import tip.model.TipLimitError
import tip.model.TipState
import tip.model.TipStyle

/**
 * A payment step of the gratuity (tip) exchange with the reader: the request type and its limits.
 */
interface GratuityStep : PaymentStep {
    val requestType: GratuityMode
    val maxPercentage: Int
    val allowCents: Boolean

    interface AwaitingGratuity : GratuityStep {
        val tippingEvent: TipEvent?
    }

    interface TipAmountError : GratuityStep {
        val error: TipLimitError
        val style: TipStyle
    }

    interface CancelRequested : GratuityStep

    interface Provided : GratuityStep {
        val gratuity: Long
        val status: OperationStatus
        val tippingCompletedEvent: TipState?
    }

    /**
     * Nested by name only: extends PaymentStep, so it has no request type or limits.
     */
    interface ErrorMessageShown : PaymentStep {
        val error: AmountError
    }

    interface ValueAvailable : PaymentStep
}
