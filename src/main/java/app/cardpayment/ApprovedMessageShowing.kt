package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

/**
 * The reader is showing the approved message of an accepted payment.
 */
interface ApprovedMessageShowing : PaymentStep.PaymentConfigAccepted
