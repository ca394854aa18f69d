/*
 * Flagged payment step whose payload holds an ApprovedPayload.
 */
package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface TransactionResult: PaymentStep.PaymentConfigFlagged {
    val payload: ApprovedPayload
}
