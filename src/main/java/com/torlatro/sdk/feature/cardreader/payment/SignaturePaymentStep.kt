/*
 * Declares the signature stages of a card payment as subtypes of PaymentConfigTerminal.
 * SignatureRequest adds the captured strokes and a detached flag, and the other two add nothing.
 */
package com.torlatro.sdk.feature.cardreader.payment

/**
 * Every signature step carries payload, transactionConfig and merchantInfo through
 * PaymentConfigTerminal.
 */
internal interface SignaturePaymentStep : com.torlatro.sdk.feature.cardreader.payment.PaymentStep.PaymentConfigTerminal {

    interface SignaturePaymentDone : com.torlatro.sdk.feature.cardreader.payment.SignaturePaymentStep {
    }

    interface SignatureRequest : com.torlatro.sdk.feature.cardreader.payment.SignaturePaymentStep {
        val isDetachedFromReader: Boolean

        val signature: app.cardpayment.SignatureStrokes
    }

    interface SignaturePaymentAlt : com.torlatro.sdk.feature.cardreader.payment.SignaturePaymentStep {
    }
}
