package com.fenvevo.base.common.extensions

import androidx.lifecycle.MutableLiveData

/**
 * Method to update the LiveData object by providing the immutable [current] data and expecting the
 * updated copy of that data that will be set to LiveData if it is different.
 */
inline fun <T> MutableLiveData<T>.update(crossinline block: T.() -> T) {
    // Does nothing while the value is null. The comparison uses equals, so an equal data-class
    // copy triggers no emission.
    value?.let { current ->
        block(current).let { updated ->
            if (updated != current) {
                value = updated
            }
        }
    }
}
