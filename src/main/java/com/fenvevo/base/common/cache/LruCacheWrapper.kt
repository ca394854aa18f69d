/*
 * Abstract base that delegates get, set, evict and snapshot to a private android.util.LruCache.
 */
package com.fenvevo.base.common.cache

import android.util.LruCache

/**
 * sizeOf is not overridden, so capacity counts entries; it must be positive or LruCache throws.
 */
abstract class LruCacheWrapper<T : Any, R>(
    capacity: Int = 10
) {

    private val cache: LruCache<T, R> = LruCache(capacity)

    fun get(key: T): R? {
        return cache.get(key)
    }

    fun set(key: T, value: R) {
        cache.put(key, value)
    }

    fun evict(key: T): R? {
        return cache.remove(key)
    }

    fun evictAll() {
        cache.evictAll()
    }

    fun getSnapshot(): Map<T, R> {
        return cache.snapshot()
    }
}
