/*
 * Hands each refund outcome to the wrapped callback inside a task posted to the EventsLoop rather
 * than calling it directly.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import ui.EventsLoop

class EventLoopCallback<T : Any, E : Any>(
    private val eventsLoop: EventsLoop,
    private val callback: RefundsManager.Callback<T, E>
) : RefundsManager.Callback<T, E> {

    override fun onFailure(reason: E) {
        eventsLoop.post { callback.onFailure(reason) }
    }

    override fun onSuccess(payload: T) {
        eventsLoop.post { callback.onSuccess(payload) }
    }
}
