package com.zalsavel.android.commons.state

/**
 * Told each state of a [store.StateStore] it observes, the current one first.
 */
interface StateObserver<T> {
    fun onNext(item: T)
}
