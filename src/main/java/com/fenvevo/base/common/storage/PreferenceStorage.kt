/*
 * Declares a typed key-value store with one-off reads, reactive reads as Flows, typed writes,
 * presence checks and removal.
 */
package com.fenvevo.base.common.storage

import kotlinx.coroutines.flow.Flow

interface PreferenceStorage {

    fun put(key: String, value: String)
    fun put(key: String, value: Boolean)
    fun put(key: String, value: Int)
    fun put(key: String, value: Long)

    /**
     * Takes no default, unlike the other getters; the result is nullable instead.
     */
    fun getString(key: String): String?
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getInt(key: String, defaultValue: Int): Int
    fun getLong(key: String, defaultValue: Long): Long
    fun getFloat(key: String, defaultValue: Float): Float

    /**
     * Flow variants of the getters above, with the same key and default parameters.
     */
    fun getStringAsFlow(key: String): Flow<String?>
    fun getBooleanAsFlow(key: String, defaultValue: Boolean): Flow<Boolean>
    fun getIntAsFlow(key: String, defaultValue: Int): Flow<Int>
    fun getLongAsFlow(key: String, defaultValue: Long): Flow<Long>
    fun getFloatAsFlow(key: String, defaultValue: Float): Flow<Float>

    fun contains(key: String): Boolean

    fun remove(key: String)
    fun clear()
}
