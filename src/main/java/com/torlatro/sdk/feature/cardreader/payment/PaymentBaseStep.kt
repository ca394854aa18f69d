package com.torlatro.sdk.feature.cardreader.payment

/**
 * ReaderThankYouListener shows the thank-you message when a reader event implements this.
 */
interface PaymentBaseStep : PaymentStep.PaymentBasePayload
