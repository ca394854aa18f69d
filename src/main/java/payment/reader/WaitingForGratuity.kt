/*
 * Cancellable PreparingState that bundles the gratuity settings (mode, maximum percentage, cents
 * flag and accessibility modes) with the config, reader info and transaction. Every value is
 * exposed through an overridden property.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import gratuity.GratuityMode
import payment.reader.ReaderStateMachine.ReaderState

/**
 * maxPercentage and allowCents are passed through unchecked; supportedAccessibilityModes may be
 * empty, since nothing here checks it.
 */
class WaitingForGratuity(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
    override val mode: GratuityMode,
    override val maxPercentage: Int,
    override val allowCents: Boolean,
    override val supportedAccessibilityModes: List<AccessibilityMode>,
) : ReaderState.PreparingState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    /**
     * The name is fixed and leaves out the gratuity settings, so two instances with different
     * limits print the same text.
     */
    override fun toString(): String = "WaitingForGratuity"
}
