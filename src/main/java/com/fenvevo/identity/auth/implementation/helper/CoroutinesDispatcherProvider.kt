package com.fenvevo.identity.auth.implementation.helper

import javax.inject.Inject
import coroutines.h0_2
import coroutines.z0_2

/**
 * Open, so a subclass can substitute other dispatchers, for example in tests.
 */
internal open class CoroutinesDispatcherProvider
    @Inject
    constructor() {
        open val default: h0_2 = z0_2.a()
        open val io: h0_2 = z0_2.b()
        open val main: h0_2 = z0_2.c().Y()
    }
