package yi

import locator.ServiceKey
import locator.ServiceLocator

/**
 * Where a feature publishes the services its screens look up. The [GlobalContext] registers them
 * in the process-wide [ServiceLocator], so a lookup there by the same key finds them.
 */
object ServiceScope {

    /** The parameters a lookup passed, read by position. */
    class Params(private val values: List<Any?>) {
        fun <T> get(index: Int, type: Class<T>): T = type.cast(values[index])
    }

    class GlobalContext {
        /** Each lookup calls [factory] again. */
        fun <T> register(key: ServiceKey<T>, factory: (ServiceKey<T>, Params) -> T) {
            ServiceLocator.register(key) { params, k -> factory(k, Params(params.orEmpty())) }
        }

        /** One instance per set of lookup parameters, made by the first lookup that passes them. */
        fun <T> registerSingleton(key: ServiceKey<T>, factory: (ServiceKey<T>, Params) -> T) {
            val instances = HashMap<List<Any?>, T>()
            ServiceLocator.register(key) { params, k ->
                synchronized(instances) {
                    instances.getOrPut(params.orEmpty()) { factory(k, Params(params.orEmpty())) }
                }
            }
        }
    }
}
