/*
 * Adapts TorlatroAuth to AuthService with no state of its own. Every member except getScopes
 * forwards to TorlatroAuth, and the token methods first turn a TransactionType into scope strings
 * through ScopesProvider.
 */
package auth2

import app.remote.TransactionType
import com.zalsavel.android.auth.LoginSpec
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.core.data.result.Result

class TorlatroAuthService(
    private val auth: TorlatroAuth,
    private val scopeProvider: ScopesProvider
) : AuthService {

    /**
     * This is read on every access rather than cached, so it always follows TorlatroAuth's current
     * state.
     */
    override val isLoggedIn: Boolean
        get() = auth.isLoggedIn()

    override fun getScopes(scope: TransactionType): Array<String> {
        return scopeProvider.scopesFor(scope)
    }

    override fun getAccessTokenOrNull(scope: TransactionType, exact: Boolean): String? {
        // The spread operator passes the scope array as TorlatroAuth's varargs, so one
        // TransactionType can map to several scopes; exact is forwarded as exactScope.
        return auth.getAccessTokenOrNull(*scopeProvider.scopesFor(scope), exactScope = exact)
    }

    override fun getAccessTokenOrNullAsync(
        scope: TransactionType,
        exact: Boolean,
        onComplete: (String?) -> Unit
    ) {
        // onComplete is handed straight to TorlatroAuth as its callback, so it runs on whatever
        // thread TorlatroAuth picks.
        auth.getAccessTokenOrNullAsync(*scopeProvider.scopesFor(scope), exactScope = exact, callback = onComplete)
    }

    override fun login(loginSpec: LoginSpec, onResult: (Result<AuthData, Throwable>) -> Unit) {
        // Callbacks and results use the zalsavel Result and pass through unchanged.
        auth.login(loginSpec, onResult)
    }

    override fun verify(verifySpec: VerifySpec, onResult: (Result<AuthData, Throwable>) -> Unit) {
        auth.verify(verifySpec, onResult)
    }

    /**
     * Synchronous. It returns TorlatroAuth's Result directly, with no wrapping or retry.
     */
    override fun refreshAccessToken(): Result<OAuthTokens, Throwable> {
        return auth.refreshAccessToken()
    }

    override fun logout(): Result<Unit, Throwable> {
        return auth.logout()
    }
}
