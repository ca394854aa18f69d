/*
 * Marker interface adding nothing beyond PaymentStep.PaymentBasePayload.
 */
package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface PaymentCallbacks: PaymentStep.PaymentBasePayload
