package app.settings

/**
 * The quanetro's settings, read from and written to [prefs].
 */
class QuanetroSettings(private val prefs: SettingsProvider)
