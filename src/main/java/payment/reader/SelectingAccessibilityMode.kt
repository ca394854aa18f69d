/*
 * Reader state that carries an AccessibilityMode along with the config, reader info and
 * transaction, extending the base ReaderState directly.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class SelectingAccessibilityMode(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    val accessibilityMode: AccessibilityMode,
    override val transaction: Transaction,
) : ReaderState, ReaderStateMachine.CardReaderInfoHolder, ReaderStateMachine.InfoHolder, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "SelectingAccessibilityMode"
}
