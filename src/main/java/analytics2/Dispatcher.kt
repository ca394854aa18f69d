package analytics2

import state.observable.Observable

/**
 * Sends the events stored for one tag, a batch at a time, until none is left or a batch has
 * failed too often.
 */
interface Dispatcher {

    val state: Observable<DispatcherState>

    fun start()

    fun stop()

    sealed class DispatcherState {
        /** Not started yet. */
        object Initial : DispatcherState() {
            override fun toString(): String = "Initial"
        }

        /** Pushing a batch; attempt counts the failed tries of this batch. */
        data class Attempting(val attempt: Int) : DispatcherState()

        /** Stopped or done; it stays here. */
        object Idle : DispatcherState() {
            override fun toString(): String = "Idle"
        }
    }
}
