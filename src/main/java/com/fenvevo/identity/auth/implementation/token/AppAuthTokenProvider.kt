/*
 * Hands out access tokens through a callback by running AppAuth's fresh-token action on an IO
 * coroutine, one request at a time. getToken takes the mutex, reads the state through
 * getAuthState, and turns the AppAuth callback into a suspending Result in getTokenResult, bounded
 * by a two-minute timeout. On success it persists the state, reports the token and then releases
 * the mutex. Failures reach handleFailure through the result check, the exception handler or the
 * cancellation hook, and handleFailure maps the error, reports it and releases the mutex.
 * Subclasses change the behaviour by overriding getAuthState and updateAuthState.
 */
package com.fenvevo.identity.auth.implementation.token

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import java.util.Objects
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService

open class AppAuthTokenProvider
@Inject
internal constructor(
    internal val authorizationService: AuthorizationService,
    private val repository: AuthRepository,
    private val identityObservabilityLogger: AuthLoggingContract,
    private val authErrorHelper: AuthErrorHelper,
    private val invalidTokenContract: InvalidTokenContract,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) : TokenProvider {

    private val coroutineScope = CoroutineScope(coroutinesDispatcherProvider.io)

    // Serialises refreshes: a second getToken waits at lock until the first call unlocks, either
    // in its success branch or in handleFailure.
    private val mutex = Mutex()

    override fun getToken(callback: TokenProvider.TokenCallback) {
        Log.dAndCrashTracker("getToken() called with: callback = $callback, this=$this")
        // Receives non-cancellation exceptions thrown inside the launched coroutine, such as one
        // from getAuthState, and sends them into the same failure path.
        val handler =
            CoroutineExceptionHandler { _, cause ->
                Log.dAndCrashTracker("Exception when refreshing token")
                handleFailure(callback, cause)
            }
        coroutineScope.launch(handler) {
            Log.dAndCrashTracker("Locking lock")
            // The lock is held for the whole refresh and is released only by the success branch
            // below or by handleFailure.
            mutex.lock()
            val authState = getAuthState()
            // Captured before the refresh so the token returned afterwards can be compared with
            // it.
            val oldToken = authState.accessToken

            val result =
                withTimeout(REFRESH_TOKEN_CALL_TIMEOUT) {
                    getTokenResult(authState, callback)
                }
            if (result.isFailure) {
                // The original cause is wrapped in a new Exception before authErrorHelper maps it.
                val throwable = Exception(result.exceptionOrNull())
                handleFailure(callback, throwable)
            } else {
                // We can safely assume the onSuccess result won't be null here
                val sucessResult = result.getOrNull()
                Log.dAndCrashTracker("Negotiation for fresh tokens succeeded")
                // The state is persisted before the caller is told, so a caller that reads the
                // repository right after onSuccess sees the refreshed state.
                updateAuthState(authState)
                callback.onSuccess(sucessResult)
                Log.dAndCrashTracker("Unlocking lock")
                mutex.unlock()
                // Logs only when the string differs. For example, if AppAuth returns the same
                // still-valid token, nothing is logged.
                if (oldToken != sucessResult) {
                    Log.dAndCrashTracker("Token has changed")
                    identityObservabilityLogger.logTokenRefreshResult(
                        isForceRefresh = true,
                        throwable = null,
                    )
                }
            }
        }
    }

    private suspend fun getTokenResult(
        authState: AuthState,
        callback: TokenProvider.TokenCallback
    ): Result<String?> {
        // The AppAuth callback resumes the continuation exactly once, with either a failure
        // carrying the exception or a success carrying the possibly null token.
        return suspendCancellableCoroutine { continuation ->
            authState.performActionWithFreshTokens(authorizationService) { accessToken, _, exception
                ->
                Log.dAndCrashTracker("Token refresh finished")
                when {
                    exception != null -> {
                        continuation.resume(Result.failure(exception))
                    }
                    else -> {
                        Log.dAndCrashTracker("Success when refreshing token")
                        continuation.resume(Result.success(accessToken))
                    }
                }
            }
            // Cancellation can come from the timeout or from the scope. When it has no cause, a
            // descriptive exception is created so the callback still receives an error.
            continuation.invokeOnCancellation { cause ->
                Log.dAndCrashTracker("Cancellation when refreshing token")
                val exception =
                    cause ?: Exception(
                        "Cancellation when refreshing token"
                    )
                handleFailure(callback, exception)
            }
        }
    }

    /*
     This function will propagate some form of error to the caller in case of a failure.
    */
    internal fun handleFailure(callback: TokenProvider.TokenCallback, throwable: Throwable) {
        Objects.toString(throwable)
        // Converts the throwable into the TokenError type that the callback and the unrecoverable
        // check below use.
        val tokenError = authErrorHelper.getTokenErrorFromException(
            throwable
        )
        callback.onError(tokenError)
        // Only unrecoverable errors additionally notify invalidTokenContract. Other errors reach
        // the caller only through onError.
        if (tokenError is TokenError.UnrecoverableError) {
            invalidTokenContract.onInvalidToken()
        }
        Log.dAndCrashTracker("Unlocking lock")
        // Releases the lock taken in getToken, letting the next queued request proceed.
        mutex.unlock()
        identityObservabilityLogger.logTokenRefreshResult(
            isForceRefresh = false,
            throwable = throwable,
        )
    }

    protected open fun getAuthState(): AuthState = repository.latestAuthState

    protected open fun updateAuthState(authState: AuthState) =
        repository.persistAuthState(authState)

    companion object {
        // 1000 × 60 × 2 = 120000 ms, which is two minutes.
        const val REFRESH_TOKEN_CALL_TIMEOUT = 1000L * 60 * 2
    }
}
