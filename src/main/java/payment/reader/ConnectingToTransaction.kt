/*
 * SchedulingState that holds only the transaction, with no config or reader info available in it.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class ConnectingToTransaction(
    override val transaction: Transaction,
) : ReaderState.SchedulingState, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "ConnectingToTransaction"
}
