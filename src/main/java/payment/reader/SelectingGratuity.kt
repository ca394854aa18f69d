/*
 * CancellingState that holds the config, reader info, transaction, a GratuityMode, a gratuity
 * amount and a preset flag.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import gratuity.GratuityMode
import payment.reader.ReaderStateMachine.ReaderState

class SelectingGratuity(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
    val accessibilityMode: GratuityMode,
    val gratuityAmount: Long,
    val presetFlag: Boolean,
) : ReaderState.CancellingState, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "SelectingGratuity"
}
