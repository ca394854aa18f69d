package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ApprovedPayload

/**
 * The payment step once the approved card has been taken out of the reader.
 */
interface CardRemovedStep : PaymentStep {
    val payload: ApprovedPayload
}
