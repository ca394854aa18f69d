/*
 * Lazily creates a shared ReaderScanner logger exposed on Logger's companion.
 */
package readers.pairing

import app.logging3.Logger

private val scanner = lazy {
    Logger.create("ReaderScanner")
}

internal val Logger.Companion.ReaderScanner get() = scanner.value
