/*
 * Singleton IdleState with no data, so every reference points to the same instance.
 */
package payment.reader

import payment.reader.ReaderStateMachine.ReaderState

object Initial : ReaderState.IdleState {
    override fun toString(): String = "Initial"
}
