package com.fenvevo.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject

/**
 * Every dispatcher is open, so a subclass can swap in other dispatchers wherever this provider is
 * injected.
 */
open class CoroutinesDispatcherProvider @Inject constructor() {
    /** 
     * Delivers result onto the main (UI) thread, immediately when already running on it
     */
    open val main: CoroutineDispatcher = Dispatchers.Main.immediate

    /** Delivers result back to background worker thread */
    open val io = Dispatchers.IO

    /** Delivers result onto default thread */
    open val default = Dispatchers.Default
}
