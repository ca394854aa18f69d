package com.torlatro.sdk.feature.cardreader.payment.refunds

import ui.EventsLoop

/**
 * Hands each result to the wrapped callback through the events loop, so it runs there rather than
 * on the thread that reported it.
 */
class EventLoopCallback<T : Any, E : Any>(
    private val eventsLoop: EventsLoop,
    private val callback: RefundsManager.Callback2<T, E>
) : RefundsManager.Callback2<T, E> {

    override fun onFailure(error: E) {
        eventsLoop.post { callback.onFailure(error) }
    }

    override fun onSuccess(value: T) {
        eventsLoop.post { callback.onSuccess(value) }
    }
}
