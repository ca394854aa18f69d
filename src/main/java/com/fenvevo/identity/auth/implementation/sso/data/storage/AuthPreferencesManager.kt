/*
 * Persists the AppAuth AuthState as JSON in a private "auth" SharedPreferences file and reads it
 * back. Reads fall back to a fresh state from FreshAuthStateProvider when nothing is stored or the
 * stored JSON fails to parse, so getAuthState never returns null.
 */
package com.fenvevo.identity.auth.implementation.sso.data.storage

import android.content.Context
import com.fenvevo.identity.auth.implementation.helper.FreshAuthStateProvider
import javax.inject.Inject
import net.openid.appauth.AuthState
import org.json.JSONException

internal class AuthPreferencesManager @Inject constructor(
    context: Context,
    private val freshAuthStateProvider: FreshAuthStateProvider
) : AuthStorage {

    private val sharedPreferences =
        context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    override fun getAuthState(): AuthState {
        val authStateJson = sharedPreferences.getString(PREFERENCE_AUTH_STATE_JSON, null)
            ?: return freshAuthStateProvider.getFreshAuthState()
        return try {
            AuthState
                .jsonDeserialize(authStateJson)
        } catch (jsonDeserializeException: JSONException) {
            jsonDeserializeException.printStackTrace()
            freshAuthStateProvider.getFreshAuthState()
        }
    }

    /**
     * A null argument stores a fresh state's JSON instead of removing the key. apply writes to
     * disk asynchronously, but the in-memory preferences see the new value at once.
     */
    override fun setAuthState(authState: AuthState?) {
        sharedPreferences.edit()
            .putString(
                PREFERENCE_AUTH_STATE_JSON,
                authState?.jsonSerializeString()
                    ?: freshAuthStateProvider.getFreshAuthState().jsonSerializeString()
            )
            .apply()
    }

    companion object {
        private const val PREFERENCE_AUTH_STATE_JSON = "authStateJson"
    }
}
