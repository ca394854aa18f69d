package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.Transaction

/**
 * Carries only the transaction, with no config or reader info.
 */
class CompletingFailedTransaction(
    override val transaction: Transaction,
) : ReaderState.CancelingState, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "CompletingFailedTransaction"
}
