/*
 * Cancellable AccessibilityModesState that holds an accessibility mode and its configurations,
 * along with the config, reader info and transaction.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class ConfigureAccessibilityMode(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val accessibilityMode: AccessibilityMode,
    override val transaction: Transaction,
    override val configurations: List<AccessibilityConfiguration>,
) : ReaderState.AccessibilityModesState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString(): String = "ConfigureAccessibilityMode"
}
