/*
 * Adds a named logger to Logger2's companion; it is created on first access and then reused.
 */
package app.tipping4

import app.logging3.Logger as Logger2

private val viewModelLazy = lazy {
    Logger2.of("V3TippingSettingsViewModel")
}
val Logger2.Companion.V3TippingSettingsViewModel: Logger2
    get() = viewModelLazy.value
