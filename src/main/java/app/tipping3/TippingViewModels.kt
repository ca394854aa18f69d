/*
 * Gives Logger a shared logger for tipping settings, created on first access.
 */
package app.tipping3

import app.logging3.Logger

private val TerminalTippingSettingsViewModel: Lazy<Logger> = lazy { Logger.create("TerminalTippingSettingsViewModel") }

internal val Logger.Companion.terminalTippingSettingsViewModel: Logger
    get() = TerminalTippingSettingsViewModel.value
