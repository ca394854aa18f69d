/*
 * Declares the app's core auth operations: login state, mapping a TransactionType to scope
 * strings, direct or callback-based token lookup, callback-based login and verify, and refresh and
 * logout that return their results directly. Its companion acts as the factory and builds a
 * TorlatroAuthService.
 */
package auth2

import app.remote.TransactionType
import com.zalsavel.android.auth.LoginSpec
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.core.data.result.Result

/**
 * Result in this interface is the two-parameter zalsavel type, not kotlin.Result.
 */
interface AuthService {

    val isLoggedIn: Boolean

    fun getScopes(scope: TransactionType): Array<String>

    /**
     * exact defaults to false only on this direct variant; the async variant requires callers to
     * pass it explicitly.
     */
    fun getAccessTokenOrNull(scope: TransactionType,
                             exact: Boolean = false): String?

    fun getAccessTokenOrNullAsync(scope: TransactionType,
                                  exact: Boolean,
                                  onComplete: (String?) -> Unit)

    fun login(loginSpec: LoginSpec, onResult: (Result<AuthData, Throwable>) -> Unit)

    fun verify(verifySpec: VerifySpec, onResult: (Result<AuthData, Throwable>) -> Unit)

    /**
     * Unlike login and verify, which report through callbacks, this returns its outcome to the
     * caller.
     */
    fun refreshAccessToken(): Result<OAuthTokens, Throwable>

    fun logout(): Result<Unit, Throwable>

    companion object {

        // The only shown way to build an AuthService. It wraps TorlatroAuth with a ScopesProvider.
        fun createAuthService(auth: TorlatroAuth,
                              scopeProvider: ScopesProvider): AuthService {
            return TorlatroAuthService(auth, scopeProvider)
        }
    }
}
