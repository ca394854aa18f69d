/*
 * SchedulingState that holds the request inputs instead of a Transaction: the amount, reference,
 * tipping settings and a features value.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import payment.reader.ReaderStateMachine.ReaderState

class ConnectingToTransactionsManager(
    val amount: Long,
    val reference: TransactionReference,
    val tippingConfig: InternalTippingConfiguration,
    val features: Long,
) : ReaderState.SchedulingState {
    override fun toString(): String = "ConnectingToTransactionsManager"
}
