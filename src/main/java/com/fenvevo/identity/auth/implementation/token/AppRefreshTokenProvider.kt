/*
 * Publishes refreshed access tokens to observers and schedules each refresh for the moment the
 * current token expires. Subscribing through observeTokenRefresh calls startRefreshTokenIfNeeded,
 * which schedules one task with the delay until expiry. That task calls the injected token
 * provider. On success the token is emitted into a replay-one flow and scheduling is attempted
 * again. A task is scheduled only while someone is subscribed and no earlier task is still
 * waiting.
 */
package com.fenvevo.identity.auth.implementation.token

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.auth.implementation.di.AuthTokenProvider
import com.fenvevo.identity.auth.implementation.helper.TaskScheduler
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.onSubscription

internal class AppRefreshTokenProvider
@Inject
constructor(
    @AuthTokenProvider
    val tokenProvider: TokenProvider,
    private val taskScheduler: TaskScheduler,
    private val repository: AuthRepository,
    internal val identityObservabilityLogger: AuthLoggingContract,
) : RefreshTokenProvider {

    // Replay 1 gives each new subscriber the latest token. DROP_OLDEST means tryEmit never fails
    // and never suspends.
    internal val refreshToken: MutableSharedFlow<String?> = MutableSharedFlow(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val hasSubscribers: Boolean
        get() = refreshToken.subscriptionCount.value > 0

    private var taskScheduled: ScheduledFuture<*>? = null

    // Null counts as a delay of 0, so no task is pending. A task that has started or finished has
    // a delay of 0 or less, so it no longer counts.
    private val hasScheduledTask: Boolean
        get() = (taskScheduled?.getDelay(TimeUnit.MILLISECONDS) ?: 0L) > 0L

    override fun observeTokenRefresh(): SharedFlow<String?> {
        // The action runs after the subscription is registered, so hasSubscribers already counts
        // the new subscriber.
        return refreshToken.onSubscription {
            startRefreshTokenIfNeeded()
        }
    }

    internal fun startRefreshTokenIfNeeded() {
        // A null expiration becomes 0, which gives a negative delay and therefore no schedule. For
        // example, an expiry 10 s ahead gives a delay of 10000 ms.
        val expirationTime = repository.latestAuthState
            .accessTokenExpirationTime ?: 0L
        val delay = expirationTime - System.currentTimeMillis()
        // An already expired token gives a negative delay, so nothing is scheduled for it here.
        if (hasSubscribers && delay >= 0L && !hasScheduledTask) {
            taskScheduled = taskScheduler.schedule(delay) {
                tokenProvider.getToken(
                    object : TokenProvider.TokenCallback {
                        override fun onError(tokenError: TokenError?) {
                            tokenError?.message
                            identityObservabilityLogger.logTokenRefreshResult(
                                isForceRefresh = true,
                                throwable = tokenError
                            )
                        }

                        override fun onSuccess(accessToken: String?) {
                            identityObservabilityLogger.logTokenRefreshResult(
                                isForceRefresh = true,
                                throwable = null
                            )
                            refreshToken.tryEmit(accessToken)
                            // The current task is running, so its delay is no longer positive and
                            // a new task can be scheduled from the repository's latest expiration
                            // time.
                            startRefreshTokenIfNeeded()
                        }
                    }
                )
            }
        }
    }
}
