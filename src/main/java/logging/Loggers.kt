package logging

import app.logging3.Logger

private val defaultLoggerLazy = lazy { Logger.create("Default") }

private val cardReaderLazy = lazy { Logger.create("CardReader") }

/** The logger for code with no tag of its own. */
fun Logger.Companion.defaultLogger(): Logger = defaultLoggerLazy.value

val Logger.Companion.cardReader: Logger
    get() = cardReaderLazy.value
