/*
 * Gets access tokens from the sign-in library in either style, callback or suspending. The
 * suspending call wraps the callback one. Each token is paired with the stored refresh token and a
 * lifetime worked out from the token's own expiry claim.
 */
package auth2

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.dto.decodeAsJwtOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Hands out the signed-in user's tokens from [auth], for the scopes asked; the lifetime comes from
 * the access token's expiry.
 */
internal class TorlatroAuthWrapper(private val auth: TorlatroAuth) : CoroutineTokenProvider, CallbackTokenProvider {

    override suspend fun awaitAccessToken(scopes: Array<String>): OAuthTokens2 =
        suspendCancellableCoroutine { continuation ->
            requestAccessToken(scopes) { tokens ->
                if (tokens != null) {
                    continuation.resume(tokens)
                } else {
                    // A missing token fails the suspending call instead of returning null.
                    continuation.resumeWithException(IllegalStateException("No access token for ${scopes.joinToString()}"))
                }
            }
        }

    override fun requestAccessToken(scopes: Array<String>, onResult: (OAuthTokens2?) -> Unit) {
        auth.getAccessTokenOrNullAsync(*scopes) { accessToken ->
            onResult(accessToken?.let { toTokens(it) })
        }
    }

    private fun toTokens(accessToken: String): OAuthTokens2 {
        val expiresAtSeconds = accessToken.decodeAsJwtOrNull()?.expires ?: 0L
        // Seconds left until expiry, never below zero: an expiry of 1000 at a current time of 970
        // gives 30, while an undecodable token or one already expired gives 0.
        val expiresInSeconds = (expiresAtSeconds - System.currentTimeMillis() / 1000).coerceAtLeast(0L)
        return OAuthTokens2(accessToken, auth.getRefreshTokenOrNull(), expiresInSeconds)
    }
}
