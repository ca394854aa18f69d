/*
 * Provides a shared coroutine scope and a factory for named scopes. Every one of these scopes
 * carries the same exception handler, which logs uncaught exceptions and forwards them to an
 * optional, replaceable ComponentExceptionHandler.
 */
package app.lifecycle

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import logging.LogTagged
import logging.log

object DefaultScopes : LogTagged {

    private var errorHandler: ComponentExceptionHandler? = null

    private val loggingHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DefaultScopes.log("Monitor is -> $errorHandler")
            DefaultScopes.log("Passing throwable -> $exception")

            // With no handler set, the exception is only logged. The handler is read when the
            // failure happens, so setErrorHandler also affects scopes created earlier.
            errorHandler?.handleException(context, exception)
        }
    }

    fun getLoggingHandler(): CoroutineExceptionHandler = loggingHandler

    /**
     * SupervisorJob stops one child's failure from cancelling its siblings. No dispatcher is
     * given, so launches without one run on Dispatchers.Default.
     */
    private val scope = CoroutineScope(
        SupervisorJob() +
                CoroutineName("examplepay") +
                loggingHandler
    )

    fun getErrorHandler(): ComponentExceptionHandler? = errorHandler
    fun getScope(): CoroutineScope = scope

    @Suppress("unused")
    fun createScope(
        name: String,
        job: Job = SupervisorJob(),
        dispatcher: CoroutineDispatcher = Dispatchers.Default,
    ): CoroutineScope {
        // The logging handler is added last, so the scope always ends up with this handler, even
        // if the passed job or dispatcher context held another.
        return CoroutineScope(job + dispatcher + CoroutineName(name) + loggingHandler)
    }

    fun setErrorHandler(code: ComponentExceptionHandler?) {
        errorHandler = code
    }
}
