/*
 * Marker interface that is a PaymentStep.PaymentDeclined and adds no members.
 */
package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface ReaderSignal: PaymentStep.PaymentDeclined
