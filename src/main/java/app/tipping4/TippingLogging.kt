package app.tipping4

import logging.Logger

/**
 * The logger is created once, on first use.
 */
private val lazyLogger by lazy { Logger.create("V3TippingPredefinedOptionsViewModel") }

fun Logger.LogConfig.getLogger() = lazyLogger
