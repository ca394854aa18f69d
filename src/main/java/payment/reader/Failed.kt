/*
 * ResultState that holds a failure reason and an optional connection type.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class Failed(
    transaction: Transaction,
    override val reason: FailureReason2,
    override val readerConnectionType: String?,
) : ReaderState.ResultState {
    /**
     * The transaction is exposed as payTransaction rather than overriding transaction, because
     * this class does not implement HasTransaction.
     */
    val payTransaction = transaction

    override fun toString(): String = "Failed"
}
