/*
 * Gives Logger a shared readerBonder logger, created on first use.
 */
package cardreader.state

import app.logging3.Logger

/**
 * Built once, when readerBonder is first read.
 */
private val lazyLogger = lazy { Logger.create("ReaderBonder") }

internal val Logger.Companion.readerBonder: Logger get() = lazyLogger.value
