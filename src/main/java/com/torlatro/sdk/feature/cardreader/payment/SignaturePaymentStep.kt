package com.torlatro.sdk.feature.cardreader.payment

/**
 * Every signature step carries basePayload, transactionConfig and terminal through
 * PaymentConfigTerminal.
 */
internal interface SignaturePaymentStep : com.torlatro.sdk.feature.cardreader.payment.PaymentStep.PaymentConfigTerminal {

    interface SignaturePaymentDone : com.torlatro.sdk.feature.cardreader.payment.SignaturePaymentStep {
    }

    interface SignatureRequest : com.torlatro.sdk.feature.cardreader.payment.SignaturePaymentStep {
        val isSignatureRequired: Boolean

        /**
         * Non-null even when isSignatureRequired is false.
         */
        val signature: app.cardpayment.SignatureStrokes
    }

    interface SignaturePaymentAlt : com.torlatro.sdk.feature.cardreader.payment.SignaturePaymentStep {
    }
}
