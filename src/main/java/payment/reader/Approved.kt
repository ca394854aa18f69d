/*
 * The approved step: it keeps the config, reader info and transaction. Unlike the waiting steps,
 * it does not carry the CancellableState marker.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.ReaderState.TransactionState

internal class Approved(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
) : TransactionState, HasTransaction {
    override fun toString(): String = "Approved"
}
