/*
 * RequireSignatureState that carries the signature strokes, plus the card details, merchant public
 * name, config, reader info and transaction.
 */
package payment.reader

import app.cardpayment.CardDetails
import app.cardpayment.PaymentConfig
import app.cardpayment.PublicName
import app.cardpayment.ReaderInfo
import app.cardpayment.SignatureStrokes
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class UploadSignature(
    val strokes: SignatureStrokes,
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val cardInfo: CardDetails,
    override val merchantInfo: PublicName,
    override val transaction: Transaction,
) : ReaderState.RequireSignatureState, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "UploadSignature"
}
