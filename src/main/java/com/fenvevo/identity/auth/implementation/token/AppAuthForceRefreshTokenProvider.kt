/*
 * Makes every token request perform a real refresh by marking the loaded AppAuth state as needing
 * one. The base getToken reads the state through getAuthState before refreshing and calls
 * updateAuthState only after success, so the forced flag is set in memory and cleared just before
 * persisting.
 */
package com.fenvevo.identity.auth.implementation.token

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import javax.inject.Inject
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService

class AppAuthForceRefreshTokenProvider
@Inject internal constructor(
    authorizationService: AuthorizationService,
    repository: AuthRepository,
    identityObservabilityLogger: AuthLoggingContract,
    authErrorHelper: AuthErrorHelper,
    invalidTokenContract: InvalidTokenContract,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) : AppAuthTokenProvider(
    authorizationService,
    repository,
    identityObservabilityLogger,
    authErrorHelper,
    invalidTokenContract,
    coroutinesDispatcherProvider
) {

    override fun getAuthState(): AuthState {
        val authState = super.getAuthState()
        // With this flag set, AppAuth's performActionWithFreshTokens refreshes even when the
        // current access token has not yet expired.
        authState.needsTokenRefresh = true
        return authState
    }

    override fun updateAuthState(authState: AuthState) {
        // The flag is cleared first, so the persisted state does not keep asking for a forced
        // refresh when it is read again.
        authState.needsTokenRefresh = false
        super.updateAuthState(authState)
    }
}
