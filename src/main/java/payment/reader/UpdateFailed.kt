/*
 * Cancellable ReaderReadingState that carries a ReaderErrorCode along with the config, reader info
 * and transaction.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import app.status.ReaderErrorCode
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class UpdateFailed(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    val errorCode: ReaderErrorCode,
    override val transaction: Transaction,
) : ReaderState.ReaderReadingState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    /**
     * The error code is interpolated through its own toString, so the text changes with the code
     * while the other fields stay hidden.
     */
    override fun toString(): String = "UpdateFailed[$errorCode]"
}
