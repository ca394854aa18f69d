package observable

import android.os.Handler
import android.os.Looper

/**
 * Holds one state; a listener added is told the current state at once, and every later state on
 * the main thread.
 */
class ListenableState<T>(initial: T) {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<StateListener<T>>()

    @Volatile
    var value: T = initial
        private set

    @Synchronized
    fun addListener(listener: StateListener<T>) {
        listeners.add(listener)
        listener.onChanged(value)
    }

    @Synchronized
    fun removeListener(listener: StateListener<T>) {
        listeners.remove(listener)
    }

    fun set(state: T) {
        value = state
        main.post { synchronized(this) { listeners.toList() }.forEach { it.onChanged(state) } }
    }
}
