/*
 * Provides a lazily created ReaderSettings logger through a Logger2 companion extension.
 */
package readers.pairing

import app.logging3.Logger as Logger2

private val readerSettingsLazy: Lazy<Logger2> = lazy { Logger2.create("ReaderSettings") }

val Logger2.Companion.readerSettings: Logger2 by readerSettingsLazy
