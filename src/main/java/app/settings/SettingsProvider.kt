package app.settings

/**
 * A store of settings values by key, held in memory for the session that created it.
 */
class SettingsProvider private constructor() {

    private val values = mutableMapOf<String, String>()

    fun get(key: String): String? = values[key]

    fun set(key: String, value: String) {
        values[key] = value
    }

    companion object {
        fun create(): SettingsProvider = SettingsProvider()
    }
}
