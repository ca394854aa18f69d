/*
 * Cancellable AppSelectingState that carries the config, reader info and transaction, with no
 * other data and a fixed name.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class WakingUpReader(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
) : ReaderState.AppSelectingState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString(): String = "WakingUpReader"
}
