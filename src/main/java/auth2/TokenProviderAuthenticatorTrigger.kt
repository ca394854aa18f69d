/*
 * Implements Authenticator over a TokenProviderCore. Each call is launched on
 * TokenProviderCore.scope, so it returns at once and the result arrives later through the optional
 * callback. Elevation and login request a token from the core and report analytics events around
 * that request.
 */
package auth2

import android.app.Activity
import app.remote.TransactionType
import kotlinx.coroutines.launch
import logging.LogTagged
import logging.logd

class TokenProviderAuthenticatorTrigger(
    private val authModule: TokenProviderCore,
    private val authAnalyticsReporter: AuthAnalyticsReporter
) : Authenticator, LogTagged {

    override fun elevate(
        activity: Activity,
        scope: TransactionType,
        onResult: ((Result<Boolean>) -> Unit)?
    ) {
        TokenProviderCore.scope.launch {
            authAnalyticsReporter.reportTokenRefresh()
            val result = authModule.requestToken(scope)
            logd("Got result from elevate -> $result")
            onResult?.invoke(result)

            // onResult runs first, and the follow-up report fires only for a success holding true;
            // a failure or false skips it.
            if (result.getOrNull() == true) {
                authAnalyticsReporter.reportLogout()
            }
        }
    }

    override fun login(
        activity: Activity,
        toolbarColor: Int?,
        onResult: ((Result<Boolean>) -> Unit)?
    ) = login(
        "",
        onResult
    )

    override fun logout(invalidate: Boolean, onResult: ((Result<Boolean>) -> Unit)?) {
        TokenProviderCore.scope.launch {
            authModule.logout(invalidate)
            // If logout returns, the callback always gets success(true); if it throws, the
            // coroutine ends and onResult never runs.
            onResult?.invoke(Result.success(true))
        }
    }


    /**
     * Starts the log in flow and notifies the listener on completion.
     */
    fun login(
        refreshToken: String,
        onResult: ((Result<Boolean>) -> Unit)?
    ) {
        TokenProviderCore.scope.launch {
            // This event is reported before the request, while the login event is reported only
            // after a true result.
            authAnalyticsReporter.reportElevate()
            val result = authModule.requestToken(forceLogin = true)
            onResult?.invoke(result)
            if (result.getOrNull() == true) {
                authAnalyticsReporter.reportLogin()
            }
        }

    }
}
