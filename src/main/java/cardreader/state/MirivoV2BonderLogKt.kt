/*
 * Adds a Logger.Companion property backed by a logger created lazily on first read.
 */
package cardreader.state

import app.logging3.Logger

private val lazyLogger = lazy { Logger.create("DatecsV2Bonder") }

internal val Logger.Companion.MirivoV2Bonder: Logger get() = lazyLogger.value
