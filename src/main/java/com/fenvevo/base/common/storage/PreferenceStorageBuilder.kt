package com.fenvevo.base.common.storage

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Emits the current value, then each change to this key; the listener is dropped when collection
 * ends.
 */
private inline fun <T> SharedPreferences.asFlow(key: String, crossinline getMethod: () -> T): Flow<T> =
    callbackFlow {
        val onSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (changedKey == key) {
                this.trySend(getMethod.invoke())
            }
        }

        // Registered before the first read so a change in between is not missed.
        registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
        this.trySend(getMethod.invoke())

        awaitClose { unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener) }
    }
