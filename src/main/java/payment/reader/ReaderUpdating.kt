/*
 * A cancellable step reporting reader update progress. The progress value appears in toString, so
 * a progress of 40 logs as "ReaderUpdating[40]".
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.ReaderState.ReaderUpdatingState

internal class ReaderUpdating(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val progress: Int,
    override val transaction: Transaction,
) : ReaderUpdatingState, HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString(): String = "ReaderUpdating[$progress]"
}
