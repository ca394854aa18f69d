/*
 * Gives Logging one shared instance tagged for the analytics upload.
 */
@file:JvmName("Loggers")

package analyticscore

import logging.Logging

private val analyticsLogging = Logging.tagged("Analytics")

/** The analytics upload's logging. */
val Logging.analytics: Logging
    get() = analyticsLogging
