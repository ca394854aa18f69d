package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

/**
 * Payment step that carries the reader response as a list of byte chunks.
 */
interface TransactionData: PaymentStep.PaymentConfigFlagged {
    val response: List<ByteArray>
}
