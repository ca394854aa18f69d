package analytics2

import app.logging3.Logger

private val analyticsLazy = lazy { Logger.create("Analytics") }

/**
 * Logger of the analytics event upload; dispatchers take sub-loggers of it.
 */
internal val Logger.Companion.analytics: Logger get() = analyticsLazy.value
