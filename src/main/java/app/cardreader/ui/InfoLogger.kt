/*
 * Exposes a single lazily created logger tagged "InfoFragment" through an extension on the Logger2
 * companion.
 */
package app.cardreader.ui

import app.logging3.Logger as Logger2

private val infoLoggerLazy: Lazy<Logger2> = lazy { Logger2.create("InfoFragment") }

private fun Logger2.Companion.loadInfoLogger(): Logger2 {
    return infoLoggerLazy.value
}

fun Logger2.Companion.getInfoLogger(): Logger2 = loadInfoLogger()
