/*
 * Token provider whose token request always throws; AuthConfig hands it out while no provider has
 * been set.
 */
package analytics

import auth2.AuthService
import auth2.CoroutineTokenProvider
import auth2.OAuthTokens2

class NotInitializedAuthProvider internal constructor(internal val provider: AuthService? = null) :
    CoroutineTokenProvider {

    override suspend fun awaitAccessToken(scopes: Array<String>): OAuthTokens2 {
        // Throws instead of returning tokens, so any caller that reaches it fails at once.
        throw AssertionError("Unreachable state, should call TorlatroAuth wrapper")
    }
}
