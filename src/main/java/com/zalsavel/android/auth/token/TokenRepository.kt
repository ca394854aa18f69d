/*
 * Keeps the signed-in user's tokens as strings in AuthStorage. tokens rebuilds them from the
 * stored keys. applyTokens and applyClear only add writes to the caller's transaction, and those
 * writes take effect when the caller commits it.
 */
package com.zalsavel.android.auth.token

import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.storage.AuthStorage
import java.util.Date

/**
 * The stored tokens of the signed-in user; [isNativeLogin] tells whether they came from a token
 * the app handed in rather than from the sign-in page.
 */
internal class TokenRepository(private val storage: AuthStorage) {

    val tokens: OAuthTokens?
        get() {
            val accessToken = storage.getString(AuthStorage.KEY_ACCESS_TOKEN)
            val refreshToken = storage.getString(AuthStorage.KEY_REFRESH_TOKEN)
            // Only when both tokens are missing does this return null.
            if (accessToken == null && refreshToken == null) return null
            // A missing expiry becomes time 0, which TokenManager treats as expired. Scopes are
            // stored joined by single spaces, and empty pieces are dropped on reading, so an empty
            // string gives no scopes.
            return OAuthTokens(
                accessToken = accessToken,
                refreshToken = refreshToken,
                expirationDate = Date(storage.getString(AuthStorage.KEY_EXPIRATION)?.toLongOrNull() ?: 0L),
                scopes = storage.getString(AuthStorage.KEY_SCOPES)?.split(' ')?.filter { it.isNotEmpty() }.orEmpty(),
            )
        }

    /**
     * A missing flag reads as false.
     */
    val isNativeLogin: Boolean
        get() = storage.getString(AuthStorage.KEY_NATIVE_LOGIN).toBoolean()

    fun applyTokens(transaction: AuthStorage.Transaction, tokens: OAuthTokens, nativeLogin: Boolean? = null) {
        transaction
            .putString(AuthStorage.KEY_ACCESS_TOKEN, tokens.accessToken)
            .putString(AuthStorage.KEY_REFRESH_TOKEN, tokens.refreshToken)
            .putString(AuthStorage.KEY_EXPIRATION, tokens.expirationDate.time.toString())
            .putString(AuthStorage.KEY_SCOPES, tokens.scopes.joinToString(" "))
        // A null leaves the stored flag unchanged, as happens on a token refresh.
        if (nativeLogin != null) transaction.putString(AuthStorage.KEY_NATIVE_LOGIN, nativeLogin.toString())
    }

    fun applyClear(transaction: AuthStorage.Transaction) {
        transaction
            .remove(AuthStorage.KEY_ACCESS_TOKEN)
            .remove(AuthStorage.KEY_REFRESH_TOKEN)
            .remove(AuthStorage.KEY_EXPIRATION)
            .remove(AuthStorage.KEY_SCOPES)
            .remove(AuthStorage.KEY_NATIVE_LOGIN)
    }
}
