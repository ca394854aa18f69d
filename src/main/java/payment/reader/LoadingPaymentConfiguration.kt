/*
 * A reader scheduling state that carries the amount, transaction reference, tipping configuration
 * and features value; toString prints only the state name, not these values.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import payment.reader.ReaderStateMachine.ReaderState

class LoadingPaymentConfiguration(
        val amount: Long,
        val reference: TransactionReference,
        val tippingConfig: InternalTippingConfiguration,
        val features: Long
) : ReaderState.SchedulingState {
    override fun toString() = "LoadingPaymentConfiguration"
}
