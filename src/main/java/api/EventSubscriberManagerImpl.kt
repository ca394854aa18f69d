/*
 * Delivers published events to subscribers that match the payload's exact runtime class. subscribe
 * adds a Subscription to the shared list and returns it as a handle. onEvent picks the matching
 * entries and sends the event into each one's channel. unsubscribe removes the entry and closes
 * its channel. A subscriber reads events from the channel at its own pace.
 */
package api

import kotlin.reflect.KClass
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import app.logging2.Log2

class EventSubscriberManagerImpl {

    private val subscriptions = mutableListOf<Subscription<Any>>()

    suspend fun onEvent(event: Event2<Any>) {
        try {
            Log2.logger.debug(TAG, "Got event! obj: ${event.obj}, managed: ${event.managed}")
            // Matching uses KClass equality, so a subscription to a supertype or interface gets
            // nothing when the payload is a subclass.
            val fSubscriptions = subscriptions.filter { it.clazz == event.obj::class }
            // filter builds a new list, so an unsubscribe during delivery does not change the list
            // being looped over.
            for (subscription in fSubscriptions) {
                Log2.logger.debug(TAG, "Send event to subscriber! ${event.obj}")
                subscription.emit(event)
            }
        } catch (e: Exception) {
            Log2.logger.error(TAG, "onEvent(): Exception - $e\n${e.stackTraceToString()}")
        }
    }

    fun <T : Any> subscribe(clazz: KClass<T>): EventSubscription<T> {
        val subscription = Subscription(clazz)
        // The unchecked cast lets subscriptions of every type share one list; class filtering in
        // onEvent keeps payload types consistent.
        subscriptions.add(subscription as Subscription<Any>)
        return subscription
    }

    inner class Subscription<T : Any>(val clazz: KClass<T>) : EventSubscription<T> {

        override val flow: ReceiveChannel<Event2<T>>
            get() = channel

        /**
         * The unlimited buffer means send never suspends, so one slow reader does not hold up
         * delivery to the others.
         */
        private val channel = Channel<Event2<T>>(Channel.UNLIMITED)

        suspend fun emit(event: Event2<T>) {
            channel.send(event)
        }

        override fun unsubscribe() {
            subscriptions.remove(this as EventSubscription<Any>)
            Log2.logger.debug(TAG, "Unsubscribe ${clazz.simpleName}")
            channel.close()
        }
    }

    companion object {
        private const val TAG = "EventSubscriberManagerImpl"
    }
}
