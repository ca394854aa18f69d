/*
 * A cancellable signature step that holds the card details and merchant public name for the
 * screen. The strokes arrive later in UploadSignatureEvent.
 */
package payment.reader

import app.cardpayment.CardDetails
import app.cardpayment.PaymentConfig
import app.cardpayment.PublicName
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.ReaderState.RequireSignatureState

internal class RequireSignature(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val cardInfo: CardDetails,
    override val merchantInfo: PublicName,
    override val transaction: Transaction,
) : RequireSignatureState, HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString(): String = "RequireSignature"
}
