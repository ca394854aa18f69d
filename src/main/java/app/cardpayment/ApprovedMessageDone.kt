package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

/**
 * The reader has shown the approved message of an accepted payment.
 */
interface ApprovedMessageDone : PaymentStep.PaymentConfigAccepted
