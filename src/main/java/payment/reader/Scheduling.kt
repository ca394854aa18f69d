/*
 * The first step after start, holding StartEvent's amount, reference, tipping configuration and
 * features. It has no transaction and no CancellableState marker.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import payment.reader.ReaderStateMachine.ReaderState.SchedulingState

internal class Scheduling(
    val amount: Long,
    val reference: TransactionReference,
    val tippingConfig: InternalTippingConfiguration,
    val features: Long,
) : SchedulingState {
    override fun toString(): String = "Scheduling"
}
