package observable

import android.os.Handler
import android.os.Looper

/**
 * Holds one state; a listener added is told the current state at once, and every later state on
 * the main thread: posted, or told at once when [atOnceOnMain] and set on the main thread.
 */
class ListenableState<T>(initial: T, private val atOnceOnMain: Boolean = false) {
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
        val tell = Runnable { synchronized(this) { listeners.toList() }.forEach { it.onChanged(state) } }
        if (atOnceOnMain && Looper.myLooper() == Looper.getMainLooper()) tell.run() else main.post(tell)
    }
}
