package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

/**
 * The reader has shown the message of a canceled payment, with the failure reason.
 */
interface PaymentCanceledMessage : PaymentStep.PaymentFailure
