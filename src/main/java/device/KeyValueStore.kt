/*
 * Declares a read-or-create lookup; PreferencesStore backs it with SharedPreferences.
 */
package device

interface KeyValueStore {
    fun getOrPut(key: String, defaultValue: String?, generator: () -> String): String
}
