package store

import com.zalsavel.android.commons.state.StateObserver
import observable.ListenableState
import observable.StateListener

/**
 * Holds one state and tells its observers each new one on the main thread; an observer added is
 * told the current state at once. A [ListenableState] under the observer interface.
 */
class StateStore<T>(initial: T) {
    private val state = ListenableState(initial, atOnceOnMain = true)

    val value: T
        get() = state.value

    fun addObserver(observer: StateObserver<T>) = state.addListener(Told(observer))

    fun removeObserver(observer: StateObserver<T>) = state.removeListener(Told(observer))

    fun update(state: T) = this.state.set(state)

    /** Equal for the same observer, so [removeObserver] finds the one [addObserver] added. */
    private data class Told<T>(val observer: StateObserver<T>) : StateListener<T> {
        override fun onChanged(state: T) = observer.onNext(state)
    }
}
