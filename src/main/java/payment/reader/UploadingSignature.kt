/*
 * PendingState that keeps the config, reader info and transaction, but no signature strokes or
 * card details.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class UploadingSignature(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
) : ReaderState.PendingState, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "UploadingSignature"
}
