package locator

import java.util.concurrent.ConcurrentHashMap

/**
 * The process-wide registry features publish their shared services in and screens look them up
 * from. A service is registered as a factory; each lookup calls it with the parameters the caller
 * supplies (null when it supplies none) and the key.
 */
object ServiceLocator {
    private val factories = ConcurrentHashMap<ServiceKey<*>, (List<Any?>?, ServiceKey<*>) -> Any?>()

    /** Registering a key again replaces the earlier factory. */
    fun <T> register(key: ServiceKey<T>, factory: (List<Any?>?, ServiceKey<T>) -> T) {
        @Suppress("UNCHECKED_CAST")
        factories[key] = factory as (List<Any?>?, ServiceKey<*>) -> Any?
    }

    /**
     * Throws IllegalArgumentException when nothing is registered under [key].
     */
    fun <T> get(key: ServiceKey<T>, parameters: (() -> List<Any?>)?): T {
        val factory = factories[key] ?: throw IllegalArgumentException("No service registered for $key")
        return key.type.cast(factory(parameters?.invoke(), key))
    }

    fun <T> resolve(key: ServiceKey<T>, parameters: (() -> List<Any?>)?): T = get(key, parameters)
}
