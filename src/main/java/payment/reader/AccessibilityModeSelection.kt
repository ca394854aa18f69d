/*
 * The step where the user picks an accessibility mode from supportedAccessibilityModes, with the
 * payment config, reader info and transaction carried along. The gratuity values default to null
 * here, even though PreparingState requires them non-null. It carries the CancellableState marker,
 * and toString prints a fixed label with no field values.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import gratuity.GratuityMode
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.ReaderState.AccessibilityModeSelectionState

internal class AccessibilityModeSelection(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val supportedAccessibilityModes: List<AccessibilityMode>,
    override val transaction: Transaction,
    val mode: GratuityMode? = null,
    val maxPercentage: Int? = null,
    val allowCents: Boolean? = null,
) :
    AccessibilityModeSelectionState,
    HasTransaction, ReaderStateMachine.CancellableState {
        override fun toString(): String = "SelectAccessibilityMode"
    }
