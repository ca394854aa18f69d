package persistence

import android.content.Context

/**
 * Keeps, per organisation, whether the QR-code payment type is switched on, in the preferences
 * file [name] of the feature.
 */
class ActivationStorage(context: Context, name: String) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun isActivated(organisationId: String): Boolean = preferences.getBoolean(key(organisationId), false)

    /** Returns the value saved. */
    fun saveActivated(organisationId: String, enabled: Boolean): Boolean {
        preferences.edit().putBoolean(key(organisationId), enabled).apply()
        return enabled
    }

    private fun key(organisationId: String) = "activated_$organisationId"
}
