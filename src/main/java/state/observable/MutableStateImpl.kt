/*
 * Holds a value under its own lock and lets update replace it through a function. Each change runs
 * the optional mutator and then posts the new value to every registered observer on that
 * observer's events loop. Registering posts the current value at once. Removal clears the entry's
 * observer, so posts already queued do nothing.
 */
package state.observable

import ui.EventsLoop

internal class MutableStateImpl<T>(
    private var value: T,
    private val mutator: ((oldState: T, newState: T) -> Unit)?,
    private val eventsLoopProvider: () -> EventsLoop,
) : MutableState<T> {

    private val observers = arrayListOf<ObserverEntry<T>>()

    /**
     * Set while the mutator runs, so an update called from inside the mutator fails instead of
     * nesting.
     */
    private var changing = false

    override fun observe(observer: Observer<T>) {
        observe(observer, eventsLoopProvider.invoke())
    }

    override fun observe(observer: Observer<T>, eventsLoop: EventsLoop) {
        val state: T
        val entry: ObserverEntry<T>
        synchronized(this) {
            // An observer is registered only once
            if (observers.any { it.observer == observer }) {
                return
            }
            entry = ObserverEntry(
                observer = observer,
                processor = eventsLoop,
            )
            observers += entry
            // The value is captured under the lock, so the first post delivers a consistent
            // snapshot.
            state = value
        }
        eventsLoop.post { entry.observer?.onChanged(state) }
    }

    override fun update(action: (T) -> T): Boolean {
        synchronized(this) {
            if (changing) throw AssertionError("Nested changes are not allowed")
            val oldState = value
            val newState = action.invoke(oldState)
            // Identity, not equality: an action that returns the same instance reports no change
            // and notifies nobody.
            if (oldState === newState) return false
            value = newState
            changing = true
            try {
                mutator?.invoke(oldState, newState)
            } finally {
                changing = false
            }
            // Notifications are posted, not called, so observers run later on their own loop
            // rather than under this lock.
            observers.forEach { entry ->
                entry.processor.post { entry.observer?.onChanged(newState) }
            }
            return true
        }
    }

    override fun removeObserver(observer: Observer<T>) {
        synchronized(this) {
            observers.removeAll { entry ->
                if (entry.observer == observer) {
                    // Clearing the reference drops notifications that are already posted
                    entry.observer = null
                    true
                } else {
                    false
                }
            }
        }
    }

    class ObserverEntry<T>(
        @Volatile var observer: Observer<T>?,
        val processor: EventsLoop,
    )
}
