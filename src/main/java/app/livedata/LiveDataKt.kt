/*
 * Adapts an Observable into LiveData by wrapping it in ObservableLiveData.
 */
package app.livedata

import androidx.lifecycle.LiveData
import state.observable.Observable

fun <T> Observable<T>.toLiveData(): LiveData<T> {
    return ObservableLiveData(this)
}
