/*
 * Keeps one value loaded on demand; every assignment stamps the time that ageMillis measures from.
 */
package gardaria.quanetro

class CachedValue<T : Any>(
    private val cacheTime: Long = 0L,
    private val onUpdate: suspend (T?) -> T?
) {

    private var lastUpdated = 0L

    var value: T? = null
        set(value) {
            field = value
            lastUpdated = System.currentTimeMillis()
        }

    val ageMillis: Long
        get() = System.currentTimeMillis() - lastUpdated

    suspend fun getOrNull(useCache: Boolean = true): T? {
        // The stored value is returned only when caching is enabled and it is non-null; otherwise
        // onUpdate receives the current value and its result is stored, even if null.
        if (useCache) value?.let {
            return it
        }
        value = onUpdate(value)
        return value
    }

    suspend fun get(useCache: Boolean = true): T = getOrNull(useCache) ?: error("Cache is not initialized")

    suspend fun refresh() = getOrNull(false)

    suspend fun load(): T = get(false)

}
