/*
 * Reader state that records how the card was entered, together with the config, reader info and
 * transaction. It is both a CardEntryModeState and a CancellableState, so a check for either
 * interface matches it.
 */
package payment.reader

import app.cardpayment.EntryMode
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState
import payment.reader.ReaderStateMachine.ReaderState.CardEntryModeState

class CardPresented(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val cardEntryMode: EntryMode,
    override val transaction: Transaction,
) : ReaderState.CardEntryModeState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString(): String = "CardPresented"
}
