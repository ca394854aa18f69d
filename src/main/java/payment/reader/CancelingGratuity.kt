/*
 * State that holds the payment config and transaction for the ReservingState and HasTransaction
 * contracts.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class CancelingGratuity(
    override val info: PaymentConfig,
    @Suppress("unused")
    private val cardReaderInfo: ReaderInfo,
    override val transaction: Transaction,
) : ReaderState.ReservingState, PaymentViewModelImpl.HasTransaction {
    override fun toString(): String = "CancelingGratuity"
}
