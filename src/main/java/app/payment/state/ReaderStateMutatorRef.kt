/*
 * Wraps a state machine's mutate as a function of the previous and next reader state.
 */
package app.payment.state

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderState

internal class ReaderStateMutatorRef(private val receiver: PaymentStateMachine) :
    (ReaderState, ReaderState) -> Unit {
    override fun invoke(from: ReaderState, to: ReaderState) = receiver.mutate(from, to)
}
