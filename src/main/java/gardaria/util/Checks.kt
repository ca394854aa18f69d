/*
 * fail always throws IllegalStateException, typed Nothing so it fits any expected type.
 */
package gardaria.util

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.functions.Function0

object Checks {
    private val cache = ConcurrentHashMap<Function0<*>, Any?>()

    fun fail(message: String = "should not be called"): Nothing = throw IllegalStateException(message)
}
