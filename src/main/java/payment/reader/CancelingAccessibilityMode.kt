/*
 * Reader state that only holds the payment config, reader info and transaction. It extends the
 * base ReaderState directly and exposes these fields through three holder interfaces.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class CancelingAccessibilityMode(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
) : ReaderState, ReaderStateMachine.CardReaderInfoHolder, ReaderStateMachine.InfoHolder, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "CancelingAccessibilityMode"
}
