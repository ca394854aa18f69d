package device

import android.content.Context
import android.content.SharedPreferences

/**
 * Implements KeyValueStore on a private SharedPreferences file called name.
 */
class PreferencesStore(context: Context, name: String) : KeyValueStore {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A generated value is saved with apply, which writes asynchronously. A non-null default
     * prevents generation and is not saved.
     */
    override fun getOrPut(key: String, defaultValue: String?, generator: () -> String): String {
        return prefs.getString(key, defaultValue) ?: generator().also { data ->
            prefs.edit().putString(key, data).apply()
        }
    }
}
