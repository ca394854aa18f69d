/*
 * Supplies coroutine dispatchers through open properties, so a subclass can substitute any of
 * them, for example with a test dispatcher.
 */
package com.fenvevo.identity.auth.implementation.helper

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal open class CoroutinesDispatcherProvider
    @Inject
    constructor() {
        open val default: CoroutineDispatcher = Dispatchers.Default
        open val io: CoroutineDispatcher = Dispatchers.IO
        open val main: CoroutineDispatcher = Dispatchers.Main.immediate
    }
