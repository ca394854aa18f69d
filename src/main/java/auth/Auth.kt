package auth

import app.remote.TransactionType

/**
 * A signed-in account that hands out access tokens by transaction scope; the permission checks
 * ask it for a token before a screen that needs the account opens.
 */
interface Auth {

    /** Maps a transaction scope to the OAuth scopes its token must carry. */
    val scopeResolver: ScopeResolver

    fun isLoggedIn(): Boolean

    /** The access token for [scope], or null when none comes within [timeoutMillis]. */
    suspend fun awaitAccessToken(scope: TransactionType, timeoutMillis: Long): String?

    fun interface ScopeResolver {
        fun getScopesFor(scope: TransactionType): List<String>
    }
}
