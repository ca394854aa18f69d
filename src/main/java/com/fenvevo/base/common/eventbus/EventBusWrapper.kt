/*
 * Wraps one EventBus so callers can post events, register subscribers and manage sticky events
 * through a single injected object. It also has a suspending helper that waits for the first event
 * of the given classes. The wrapper registers itself at construction, which works because of its
 * @Subscribe method: EventBus rejects subscribers without one. The helper registers a one-off
 * listener, resumes with the first matching event, and unregisters the listener. It returns null
 * on timeout.
 */
package com.fenvevo.base.common.eventbus

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume

@Singleton
class EventBusWrapper @Inject constructor(
    private val eventBus: EventBus
) {

    init {
        eventBus.register(this)
    }

    fun <T> getStickyEvent(eventClass: Class<T>): T? {
        return eventBus.getStickyEvent(eventClass)
    }

    fun isRegistered(subscriber: Any): Boolean {
        return eventBus.isRegistered(subscriber)
    }

    fun postEvent(event: Any) {
        eventBus.post(event)
    }

    // Subscribed to every posted event; nothing is done with it here
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun logEvent(event: Any) {
    }

    fun postStickyEvent(event: Any) {
        eventBus.postSticky(event)
    }

    fun register(subscriber: Any) {
        eventBus.register(subscriber)
    }

    suspend fun waitForOneOffEventsWithTimeout(
        timeout: Long,
        classes: Array<Class<*>>
    ): Any? {
        var listener: Any? = null

        // The timeout is in milliseconds; a value of zero or less gives null at once.
        val event = withTimeoutOrNull(timeout) {
            suspendCancellableCoroutine<Any?> { continuation ->
                listener = object {
                    @Subscribe(threadMode = ThreadMode.MAIN)
                    fun onEvent(event: Any) {
                        // The check uses the exact runtime class, so a subclass of a listed class
                        // does not match.
                        if (event::class.java in classes) {
                            unregister(this) // we won't wait for any more events
                            continuation.resume(event)
                        }
                    }
                }

                register(listener!!)

                // Runs when the timeout cancels the wait, so the listener does not stay registered
                // on the bus.
                continuation.invokeOnCancellation {
                    unregister(listener!!)
                    continuation.resume(null)
                }
            }
        }

        // Null here means no matching event arrived before the timeout.
        if (event == null) {
            listener?.let { unregister(it) }
            return null
        }

        return event
    }

    fun removeAllStickyEvents() {
        eventBus.removeAllStickyEvents()
    }

    fun removeStickyEvent(event: Any) {
        eventBus.removeStickyEvent(event)
    }

    fun unregister(subscriber: Any) {
        eventBus.unregister(subscriber)
    }
}
