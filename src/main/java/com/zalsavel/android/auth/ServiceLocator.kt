package com.zalsavel.android.auth

/**
 * The instances the auth library offers to the app's components (receivers, services) that are
 * created by the system and can't be handed them directly.
 */
internal object ServiceLocator {
    val services: MutableMap<Class<*>, MutableList<ServiceInfo>> = HashMap()

    /**
     * The registered instance of [type] with the highest priority; throws IllegalArgumentException
     * when there is none.
     */
    @Synchronized
    fun <T : Any> locate(type: Class<T>): T {
        val info = services[type]?.maxByOrNull { it.priority }
            ?: throw IllegalArgumentException("No service registered for ${type.name}")
        return type.cast(info.instance)!!
    }
}

internal class ServiceInfo(val priority: Int, val instance: Any)
