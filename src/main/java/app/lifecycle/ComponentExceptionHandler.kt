/*
 * Receives uncaught coroutine exceptions forwarded by DefaultScopes' logging handler.
 */
package app.lifecycle

import kotlin.coroutines.CoroutineContext

interface ComponentExceptionHandler {
    fun handleException(context: CoroutineContext, exception: Throwable)
}
