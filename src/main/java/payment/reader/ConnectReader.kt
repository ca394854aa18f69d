/*
 * Labeled, cancellable state that holds the config and transaction but no ReaderInfo.
 */
package payment.reader

import app.cardpayment.PaymentConfig
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class ConnectReader(
    override val info: PaymentConfig,
    override val transaction: Transaction,
    directPairUri: String?,
) : ReaderState.LabeledState, PaymentViewModelImpl.HasTransaction, ReaderStateMachine.CancellableState {
    /**
     * The label is taken from directPairUri and stays null when none is given.
     */
    override val label = directPairUri

    override fun toString(): String = "ConnectReader"
}
