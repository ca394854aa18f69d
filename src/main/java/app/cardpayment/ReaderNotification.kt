package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

/**
 * Marker over declined payment steps; it adds no members.
 */
interface ReaderNotification: PaymentStep.PaymentDeclined
