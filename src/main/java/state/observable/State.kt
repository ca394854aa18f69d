/*
 * Adapts an Observable into a cold Flow: each collector registers its own observer on the given
 * loop, and cancelling collection removes it.
 */
package state.observable

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import ui.EventsLoop

fun <T> Observable<T>.asFlow(eventsLoop: EventsLoop = EventsLoop.current()) : Flow<T> {
    return callbackFlow {
        val observer = Observer<T> { state ->
            trySend(state)
        }

        observe(observer, eventsLoop)

        awaitClose {
            removeObserver(observer)
        }
    }
}
