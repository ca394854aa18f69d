package store

import android.os.Handler
import android.os.Looper
import com.zalsavel.android.commons.state.StateObserver

/**
 * Holds one state and tells its observers each new one on the main thread; an observer added is
 * told the current state at once.
 */
class StateStore<T>(initial: T) {
    private val main = Handler(Looper.getMainLooper())
    private val observers = mutableListOf<StateObserver<T>>()

    @Volatile
    var value: T = initial
        private set

    fun addObserver(observer: StateObserver<T>) {
        observers.add(observer)
        observer.onNext(value)
    }

    fun removeObserver(observer: StateObserver<T>) {
        observers.remove(observer)
    }

    fun update(state: T) {
        value = state
        if (Looper.myLooper() == Looper.getMainLooper()) notifyAll(state) else main.post { notifyAll(state) }
    }

    private fun notifyAll(state: T) {
        observers.toList().forEach { it.onNext(state) }
    }
}
