/*
 * Exposes one lazily created, enabled logger named ReadersSettingsViewModel as an extension on the
 * logger companion.
 */
package app.readers.settings

import app.logging3.Logger as Logger2

private val readersSettingsViewModelLazy = lazy {
    Logger2.create("ReadersSettingsViewModel").apply { setEnabled(true) }
}

val Logger2.Companion.readersSettingsViewModel: Logger2 get() = readersSettingsViewModelLazy.value
