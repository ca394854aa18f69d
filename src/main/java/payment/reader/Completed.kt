/*
 * Completion state that has no transaction reference. Instead it carries the transaction's
 * ResultPayload, the entry mode and the reader info.
 */
package payment.reader

import app.cardpayment.EntryMode
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class Completed(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val result: Transaction.ResultPayload,
    override val readerConnectionType: String?,
    override val cardEntryMode: EntryMode,
) : ReaderState.CompletionState {
    override fun toString(): String = "Completed"
}
