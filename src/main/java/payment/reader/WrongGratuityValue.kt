/*
 * Cancellable ReaderProcessingState that carries the SDK's AmountError along with the config,
 * reader info, transaction and a GratuityMode.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.AmountError
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import gratuity.GratuityMode
import payment.reader.ReaderStateMachine.ReaderState

class WrongGratuityValue(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
    private val accessibilityMode: GratuityMode,
    override val error: AmountError,
) : ReaderState.ReaderProcessingState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    override fun toString(): String = "WrongGratuityValue"
}
