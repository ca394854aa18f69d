/*
 * App-list reader state that carries a list of app name strings together with the entry mode,
 * config, reader info and transaction; it is marked cancellable and exposes its transaction.
 */
package payment.reader

import app.cardpayment.EntryMode
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class PaymentAppsList(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    val cardEntryMode: EntryMode,
    override val apps: List<String>,
    override val transaction: Transaction
) : ReaderState.AppListState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString() = "PaymentAppsList"
}
