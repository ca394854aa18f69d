package app.livedata

import android.os.Looper
import androidx.lifecycle.LiveData
import state.observable.Observable
import state.observable.Observer

/**
 * LiveData fed by an Observable: it observes the source only while it has active observers, and
 * hands every change on to them (directly on the main thread, posted from any other thread).
 */
class ObservableLiveData<T>(private val source: Observable<T>) : LiveData<T>() {
    private val observer = Observer<T> { state ->
        if (Looper.myLooper() == Looper.getMainLooper()) value = state else postValue(state)
    }

    override fun onActive() {
        source.observe(observer)
    }

    override fun onInactive() {
        source.removeObserver(observer)
    }
}
