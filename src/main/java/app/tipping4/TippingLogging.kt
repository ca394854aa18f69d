/*
 * Exposes one shared, lazily created logger through a Logger companion extension.
 */
package app.tipping4

import app.logging3.Logger

private val lazyLogger by lazy { Logger.create("V3TippingPredefinedOptionsViewModel") }

fun Logger.Companion.getLogger() = lazyLogger
