/*
 * CancelingState that carries only the transaction, with no payment config or reader info
 * available.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class CompletingFailedTransaction(
    override val transaction: Transaction,
) : ReaderState.CancelingState, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "CompletingFailedTransaction"
}
