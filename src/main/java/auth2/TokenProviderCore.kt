package auth2

import app.remote.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Signs the SDK in with tokens from the app's own token provider instead of the sign-in page: a
 * request succeeds with true when the provider's tokens grant the scopes the transaction type
 * needs. The tokens are kept until they no longer do, a forced request or a logout.
 */
class TokenProviderCore(
    private val tokenProvider: ActionRequestSignature,
    private val scopesProvider: ScopesProvider = provider,
) {
    @Volatile
    private var tokens: OAuthTokens2? = null

    suspend fun requestToken(scope: TransactionType = TransactionType.Payment, forceLogin: Boolean = false): Result<Boolean> {
        val scopes = scopesProvider.scopesFor(scope)
        tokens?.takeIf { !forceLogin && it.hasGrantedScopes(scopes) }?.let { return Result.success(true) }
        return try {
            val fresh = when (tokenProvider) {
                is CoroutineTokenProvider -> tokenProvider.awaitAccessToken(scopes)
                is CallbackTokenProvider -> suspendCancellableCoroutine<OAuthTokens2?> { continuation ->
                    tokenProvider.requestAccessToken(scopes) { continuation.resume(it) }
                }
                else -> throw IllegalStateException("Unknown token provider ${tokenProvider.javaClass.name}")
            }
            tokens = fresh
            Result.success(fresh?.hasGrantedScopes(scopes) == true)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Drops the kept tokens. They belong to the app's provider, so there is nothing to revoke
     * here, [invalidate] or not.
     */
    fun logout(invalidate: Boolean = false) {
        tokens = null
    }

    companion object {
        val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}
