/*
 * Verifying reader state for PIN entry that carries the digit count, whether entry may be skipped,
 * config, reader info and transaction; it is marked cancellable.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class PinEntrance(
    override val canSkipPinEntrance: Boolean,
    override val digits: Int,
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction
) : ReaderState.VerifyingState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString() = "PinEntrance"
}
