/*
 * The canceling step holds only the transaction, with no config or reader info.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.ReaderState.CancelingState

internal class Canceling(override val transaction: Transaction) : CancelingState, HasTransaction {
    override fun toString(): String = "Canceling"
}
