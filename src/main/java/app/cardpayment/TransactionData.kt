package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

/**
 * Payment step that carries its data as a list of byte chunks.
 */
interface TransactionData: PaymentStep.PaymentConfigFlagged {
    val chunks: List<ByteArray>
}
