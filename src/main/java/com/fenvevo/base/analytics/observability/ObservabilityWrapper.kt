package com.fenvevo.base.analytics.observability

/**
 * Sets up the app's observability (its exporters and modifiers) once at start.
 */
interface ObservabilityWrapper {
    fun init()
}
