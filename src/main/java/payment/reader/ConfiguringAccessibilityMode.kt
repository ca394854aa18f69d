/*
 * Reader state that carries one AccessibilityConfiguration along with the config, reader info and
 * transaction, exposed through holder interfaces.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class ConfiguringAccessibilityMode(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    private val accessibilityMode: AccessibilityMode,
    val configuration: AccessibilityConfiguration,
    override val transaction: Transaction,
) : ReaderState, ReaderStateMachine.CardReaderInfoHolder, ReaderStateMachine.InfoHolder, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "ConfiguringAccessibilityMode"
}
