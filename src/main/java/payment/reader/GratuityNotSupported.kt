/*
 * Cancellable ReaderCheckingState that holds the config, reader info, transaction and a
 * GratuityMode.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import gratuity.GratuityMode
import payment.reader.ReaderStateMachine.ReaderState

class GratuityNotSupported(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
    private val accessibilityMode: GratuityMode,
) : ReaderState.ReaderCheckingState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    /**
     * The name is fixed and leaves out the gratuity mode, so every instance prints the same text.
     */
    override fun toString(): String = "GratuityNotSupported"
}
