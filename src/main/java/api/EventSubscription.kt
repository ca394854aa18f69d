/*
 * Handle to a subscription: a channel that receives events and a way to stop them.
 */
package api

import kotlinx.coroutines.channels.ReceiveChannel

interface EventSubscription<out T> {
    val flow: ReceiveChannel<Event2<T>>

    fun unsubscribe()
}
