package flags

import android.content.Context

/**
 * The QR-code payment screen's flags of one payment type, kept in the preferences file [name]:
 * whether a payment is pending, so that the next screen can tell.
 */
class FlagStore(context: Context, name: String) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun isPending(): Boolean = preferences.getBoolean(KEY_PENDING, false)

    fun setPending(pending: Boolean) {
        preferences.edit().putBoolean(KEY_PENDING, pending).apply()
    }

    private companion object {
        const val KEY_PENDING = "pending"
    }
}
