/*
 * Reader state that holds an application index, the entry mode, the config, reader info and
 * transaction, exposed through holder interfaces.
 */
package payment.reader

import app.cardpayment.EntryMode
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class SelectingPaymentsApp(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    private val cardEntryMode: EntryMode,
    val applicationIndex: Int,
    override val transaction: Transaction,
) : ReaderState, ReaderStateMachine.CardReaderInfoHolder, ReaderStateMachine.InfoHolder,
    PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "SelectingPaymentsApp"
}
