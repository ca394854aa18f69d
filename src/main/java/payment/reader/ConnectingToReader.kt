/*
 * Cancellable ReaderReadyState that carries the config, reader info and transaction, plus the
 * isConfiguring flag, which is passed through unchanged.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState
import payment.reader.ReaderStateMachine.ReaderState.ReaderReadyState

class ConnectingToReader(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
    override val isConfiguring: Boolean,
) : ReaderState.ReaderReadyState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    /**
     * The name is fixed and does not include the isConfiguring flag.
     */
    override fun toString(): String = "ConnectingToReader"
}
