/*
 * An observable value changed through update; create builds the default implementation, which
 * notifies observers on the main events loop unless another loop is given.
 */
package state.observable

import ui.EventsLoop

interface MutableState<T> : Observable<T> {

    fun update(action: (T) -> T): Boolean

    companion object Factory {

        fun <T> create(
            initial: T,
            mutate: ((oldState: T, newState: T) -> Unit)? = null,
        ): MutableState<T> {
            return MutableStateImpl(
                value = initial,
                mutator = mutate,
                eventsLoopProvider = { EventsLoop.main },
            )
        }
    }
}
