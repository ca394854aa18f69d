/*
 * Subscription contract: observe on a default or a given events loop, and unsubscribe.
 */
package state.observable

import ui.EventsLoop

interface Observable<T> {

    fun observe(observer: Observer<T>)

    fun observe(observer: Observer<T>, eventsLoop: EventsLoop)

    fun removeObserver(observer: Observer<T>)
}
