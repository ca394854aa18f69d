/*
 * Reader-busy state for a reader that is switched off, carrying the config, reader info and
 * transaction; it is marked cancellable and exposes its transaction.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class ReaderIsSwitchedOff(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction
) : ReaderState.ReaderBusyState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString() = "ReaderIsSwitchedOff"
}
