/*
 * A cancellable step that reserves a reader. It implements ReaderState directly with the
 * transaction and info holders, with no reader info, and a tag of "x" logs as
 * "ReservingReader[x]".
 */
package payment.reader

import app.cardpayment.PaymentConfig
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.InfoHolder
import payment.reader.ReaderStateMachine.ReaderState
import payment.reader.ReaderStateMachine.TransactionHolder

internal class ReservingReader(
    val tag: String,
    override val info: PaymentConfig,
    override val transaction: Transaction,
) : ReaderState,
    TransactionHolder,
    InfoHolder,
    HasTransaction, ReaderStateMachine.CancellableState {
        override fun toString(): String = "ReservingReader[$tag]"
    }
