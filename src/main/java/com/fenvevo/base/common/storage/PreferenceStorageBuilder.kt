/*
 * Opens a private SharedPreferences file by name and wraps it as a PreferenceStorage. Reads go
 * straight to SharedPreferences, and each write opens an editor and applies it. Every Flow read
 * registers a change listener on collection, emits the current value first, re-reads whenever its
 * key changes, and unregisters when the collector stops.
 */
package com.fenvevo.base.common.storage

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Generic form of the flows below: each collection registers a listener, sends getMethod's current
 * result, then sends again whenever this key changes, until the collector closes.
 */
private inline fun <T> SharedPreferences.asFlow(key: String, crossinline getMethod: () -> T): Flow<T> =
    callbackFlow {
        val onSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (changedKey == key) {
                // trySend never suspends; if the channel's buffer is full the value is dropped
                // instead of blocking the listener callback.
                this.trySend(getMethod.invoke())
            }
        }

        // Registered before the first read so a change landing between the read and the
        // registration is not missed.
        registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
        this.trySend(getMethod.invoke())

        // Suspends until collection stops, then unregisters so the listener does not outlive its
        // collector.
        awaitClose { unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener) }
    }

class PreferenceStorageBuilder @Inject constructor(
    private val context: Context,
) {

    /**
     * Android returns the same SharedPreferences for the same name within a process, so storages
     * built for one fileName see each other's writes.
     */
    fun build(fileName: String): PreferenceStorage {
        val sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return SharedPreferenceStorage(sharedPreferences)
    }

    /**
     * Public, so it can wrap any SharedPreferences instance, not only those opened by build.
     */
    class SharedPreferenceStorage(
        private val sharedPreferences: SharedPreferences,
    ) : PreferenceStorage {

        // Emits the current value, then again whenever the key changes, until the collector stops.
        private fun getFloatFlow(
            key: String,
            defaultValue: Float,
        ) = callbackFlow<Float> {
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
                    if (changedKey == key) {
                        // Re-reads through getFloat, so a removed key emits defaultValue rather
                        // than ending the flow.
                        trySend(getFloat(key, defaultValue))
                    }
                }
            // The listener goes in before the first trySend so no change between them is lost;
            // every flow below keeps this order.
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(getFloat(key, defaultValue))
            awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }

        private fun getBooleanFlow(
            key: String,
            defaultValue: Boolean,
        ) = callbackFlow<Boolean> {
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
                    if (changedKey == key) {
                        trySend(getBoolean(key, defaultValue))
                    }
                }
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(getBoolean(key, defaultValue))
            awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }

        private fun getIntFlow(
            key: String,
            defaultValue: Int,
        ) = callbackFlow<Int> {
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
                    if (changedKey == key) {
                        trySend(getInt(key, defaultValue))
                    }
                }
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(getInt(key, defaultValue))
            awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }

        private fun getLongFlow(
            key: String,
            defaultValue: Long,
        ) = callbackFlow<Long> {
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
                    if (changedKey == key) {
                        trySend(getLong(key, defaultValue))
                    }
                }
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(getLong(key, defaultValue))
            awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }

        /**
         * Emits null while the key is absent, since getString passes no default.
         */
        private fun getStringFlow(key: String) = callbackFlow<String?> {
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
                    if (changedKey == key) {
                        trySend(getString(key))
                    }
                }
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(getString(key))
            awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }

        /**
         * Each call makes a new cold flow; every collector gets its own listener.
         */
        override fun getBooleanAsFlow(
            key: String,
            defaultValue: Boolean,
        ): Flow<Boolean> = getBooleanFlow(key, defaultValue)

        override fun getFloatAsFlow(
            key: String,
            defaultValue: Float,
        ): Flow<Float> = getFloatFlow(key, defaultValue)

        override fun getIntAsFlow(
            key: String,
            defaultValue: Int,
        ): Flow<Int> = getIntFlow(key, defaultValue)

        override fun getLongAsFlow(
            key: String,
            defaultValue: Long,
        ): Flow<Long> = getLongFlow(key, defaultValue)

        override fun getStringAsFlow(key: String): Flow<String?> = getStringFlow(key)

        /**
         * apply() updates memory at once and writes to disk in the background, so disk failures
         * are not reported to the caller.
         */
        override fun put(
            key: String,
            value: Int,
        ) = sharedPreferences.edit().putInt(key, value).apply()

        override fun put(
            key: String,
            value: Long,
        ) = sharedPreferences.edit().putLong(key, value).apply()

        /**
         * Any open flow for this key re-emits once the stored value changes.
         */
        override fun put(
            key: String,
            value: String,
        ) = sharedPreferences.edit().putString(key, value).apply()

        override fun put(
            key: String,
            value: Boolean,
        ) = sharedPreferences.edit().putBoolean(key, value).apply()

        /**
         * Removes every key in this one file.
         */
        override fun clear() = sharedPreferences.edit().clear().apply()

        /**
         * True only for a stored key, whatever its type; a getter's default doesn't count.
         */
        override fun contains(key: String) = sharedPreferences.contains(key)

        override fun getBoolean(
            key: String,
            defaultValue: Boolean,
        ) = sharedPreferences.getBoolean(key, defaultValue)

        /**
         * Throws ClassCastException if the key holds another type; the same holds for the other
         * typed getters.
         */
        override fun getFloat(
            key: String,
            defaultValue: Float,
        ) = sharedPreferences.getFloat(key, defaultValue)

        override fun getInt(
            key: String,
            defaultValue: Int,
        ) = sharedPreferences.getInt(key, defaultValue)

        override fun getLong(
            key: String,
            defaultValue: Long,
        ) = sharedPreferences.getLong(key, defaultValue)

        override fun getString(key: String): String? = sharedPreferences.getString(key, null)

        /**
         * Flows for the key then emit their default again, or null for strings.
         */
        override fun remove(key: String) = sharedPreferences.edit().remove(key).apply()
    }
}
