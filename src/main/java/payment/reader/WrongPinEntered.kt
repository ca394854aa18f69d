/*
 * Cancellable TipCheckState that carries PIN retry flags along with the config, reader info and
 * transaction.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class WrongPinEntered(
    private val isCanSkipPinEntrance: Boolean,
    override val isLastAttempt: Boolean,
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
) : ReaderState.TipCheckState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {

    override fun toString(): String = "WrongPinEntered"
}
