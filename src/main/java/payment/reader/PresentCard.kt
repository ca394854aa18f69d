/*
 * Authorizing reader state that asks for a card and carries the supported accessibility modes
 * together with the config, reader info and transaction; it is marked cancellable.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class PresentCard(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    val supportedAccessibilityModes: List<AccessibilityMode>,
    override val transaction: Transaction
) : ReaderState.AuthorizingState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString() = "PresentCard"
    /**
     * Computed once at construction, so it reflects the list as passed in.
     */
    override val hasAccessibilityModes: Boolean = supportedAccessibilityModes.isNotEmpty()
}
