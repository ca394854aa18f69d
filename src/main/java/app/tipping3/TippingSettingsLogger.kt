/*
 * Declares the named logger that the tipping settings view model writes its state transitions to.
 */
package app.tipping3

import app.logging3.Logger

val Logger.Companion.TippingSettingsViewModel: Logger by lazy { Logger.getLogger("TippingSettingsViewModel") }
