package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ApprovedPayload
import app.cardpayment.PaymentSession

/**
 * A payment step after the card was approved, while the card's presence is checked.
 */
interface ShownRemoveCardStep : PaymentStep {
    val transactionConfig: PaymentSession
    val payload: ApprovedPayload
}
