/*
 * Gives Logger2 a shared ReaderUpdater logger that is created on first access and reused after
 * that.
 */
package app.emv

import app.logging3.Logger as Logger2

private val updaterLazy = lazy {
    Logger2.create("ReaderUpdater")
}

val Logger2.Companion.ReaderUpdater: Logger2
    get() = updaterLazy.value
