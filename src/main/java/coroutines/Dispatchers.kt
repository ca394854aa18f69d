/*
 * Exposes the shared dispatchers. Default and IO hold fixed sources, while Main is read through
 * MainDispatcherSource on every access. Unconfined stays private.
 */
package coroutines

import internals.MainDispatcherSource
import scheduling.DefaultDispatcherSource
import scheduling.IoDispatcherSource

/**
 * Groups various implementations of [ActionPrintStarted].
 */
public object Dispatchers {
    @JvmStatic
    public val Default: ActionPrintStarted = DefaultDispatcherSource

    @JvmStatic
    public val Main: MainDispatcher
        get() = MainDispatcherSource.dispatcher

    private val Unconfined: ActionPrintStarted = UnconfinedDispatcher

    @JvmStatic
    public val IO: ActionPrintStarted = IoDispatcherSource
}
