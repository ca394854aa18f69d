/*
 * Runs browser login and scope elevation against AuthService, posting each public request onto the
 * events loop before it touches the provider. elevate checks whether the provider is already
 * logged in: if so it verifies at once, otherwise it logs in first and verifies only after that
 * login succeeds. Provider Success and Failure values are mapped to a Kotlin Result<Boolean>. The
 * reporter records login, elevation and token refresh. The toolbar color for the browser screens
 * comes from the activity theme's background color, with white as the fallback.
 */
package auth2

import android.app.Activity
import android.content.res.TypedArray
import android.graphics.Color
import app.remote.TransactionType
import app.util.asKotlinResult
import com.zalsavel.android.auth.OAuthBrowserLoginSpec
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.onErrorResume
import logging.LogTagged
import logging.error2
import ui.EventsLoop

class LoginFlow(
    private val authProvider: AuthService,
    private val loop: EventsLoop,
    private val reporter: AuthAnalyticsReporter,
) : LogTagged, Authenticator {
    override fun elevate(
        activity: Activity,
        scope: TransactionType,
        onResult: ((Result<Boolean>) -> Unit)?,
    ) {
        loop.post {
            val toolbarColor = resolveToolbarColor(activity)
            when {
                authProvider.isLoggedIn -> verify(activity, scope, toolbarColor, onResult)
                else -> login(activity, toolbarColor) { result ->
                    if (result.isSuccess) {
                        verify(activity, scope, toolbarColor, onResult)
                    }
                    // A failed login goes straight to the caller and skips verification. After a
                    // successful login the caller hears only from verify, so onResult is called
                    // once on either path.
                    if (result.exceptionOrNull() != null) {
                        onResult?.invoke(result)
                    }
                }
            }
        }
    }

    override fun login(
        activity: Activity,
        toolbarColor: Int?,
        onResult: ((Result<Boolean>) -> Unit)?,
    ) {
        loop.post {
            // The elvis operator makes the argument a non-null Int, so this call resolves to the
            // private overload instead of recursing into this public method.
            login(activity, toolbarColor ?: resolveToolbarColor(activity), onResult)
        }
    }

    override fun logout(invalidate: Boolean, onResult: ((Result<Boolean>) -> Unit)?) {
        loop.post {
            val logoutResult = authProvider.logout()
            val mapped = when (logoutResult) {
                is Success -> Success(true)
                is Failure -> logoutResult
            }
            // A Failure gets a fallback of false through onErrorResume before it is converted to a
            // Kotlin Result.
            val result = mapped
                .onErrorResume { false }
                .asKotlinResult()
            onResult?.invoke(result)
        }
    }

    /**
     * Requests the scopes the provider maps to the given transaction type. The caller receives
     * Success(true) or the provider's failure, and a token refresh is reported only on success.
     */
    private fun verify(
        activity: Activity,
        scope: TransactionType,
        toolbar: Int,
        onResult: ((Result<Boolean>) -> Unit)?,
    ) {
        // The elevation is reported before the request is made, whatever its outcome.
        reporter.reportElevate()

        val verifySpec: VerifySpec = VerifySpec.builder()
            .setActivity(activity)
            .setToolbarColor(toolbar)
            .addScopes(*authProvider.getScopes(scope))
            .build()

        authProvider.verify(verifySpec) { result ->
            onResult?.invoke(
                when (result) {
                    is Success -> Success(true)
                    is Failure -> result
                }.asKotlinResult()
            )

            if (result is Success) {
                reporter.reportTokenRefresh()
            }
        }
    }

    private fun login(
        activity: Activity,
        toolbar: Int,
        onResult: ((Result<Boolean>) -> Unit)?,
    ) {
        reporter.reportLogin()
        val loginSpec: OAuthBrowserLoginSpec = buildLoginSpec(activity, toolbar)
        authProvider.login(loginSpec) { result ->
            onResult?.invoke(
                when (result) {
                    is Success -> Success(true)
                    is Failure -> result
                }.asKotlinResult()
            )
            if (result is Failure) {
                error2("login error", result.error)
            }

            // A successful login is also reported as an elevation, on top of the login reported
            // before the request.
            if (result is Success) {
                reporter.reportElevate()
            }
        }
    }

    /**
     * Reads android.R.attr.colorBackground from the theme. A null theme or a missing attribute
     * yields Color.WHITE, and the finally block recycles the TypedArray even if getColor throws.
     */
    private fun resolveToolbarColor(activity: Activity): Int {
        val backgroundAttr = intArrayOf(android.R.attr.colorBackground)
        val typedArray: TypedArray? = activity.theme?.obtainStyledAttributes(backgroundAttr)
        try {
            return typedArray?.getColor(0, Color.WHITE) ?: Color.WHITE
        } finally {
            typedArray?.recycle()
        }
    }

    /**
     * Login always asks for the scopes of TransactionType.Payment, whatever scope a later elevate
     * passes.
     */
    private fun buildLoginSpec(activity: Activity, toolbarColor: Int): OAuthBrowserLoginSpec {
        return OAuthBrowserLoginSpec.builder()
            .setActivity(activity)
            .setToolbarColor(toolbarColor)
            .addScopes(*authProvider.getScopes(TransactionType.Payment))
            .build()
    }

    override val logTag: String
        get() = super.logTag
}
