/*
 * Implements AuthRepository on top of a configuration client, a persisted auth-state store and the
 * login migration hint API. Configuration discovery runs on the IO dispatcher. The migration hint
 * call turns any exception into an ApiResponse instead of throwing it. Auth state is read, written
 * and cleared directly in storage, with no copy held in this class.
 */
package com.fenvevo.identity.auth.implementation.sso.data

import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi
import com.fenvevo.identity.auth.implementation.sso.data.migration.PreAuthRequest
import com.fenvevo.identity.auth.implementation.sso.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.implementation.sso.data.network.ConfigurationClient
import com.fenvevo.identity.auth.implementation.sso.data.network.extensions.handleUnexpectedError
import com.fenvevo.identity.auth.implementation.sso.data.network.extensions.getResponseFromBody
import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthStorage
import javax.inject.Inject
import kotlinx.coroutines.withContext
import java.util.Objects
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

internal class AppAuthRepository @Inject constructor(
    private val configurationClient: ConfigurationClient,
    private val prefManager: AuthStorage,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    private val loginMigrationHintApi: LoginMigrationHintApi,
) : AuthRepository {
    override fun clearAuthState() {
        // Writes null into storage rather than storing a fresh AuthState.
        prefManager.authState = null
    }

    override suspend fun fetchConfiguration(
        authServiceUrl: String,
    ): AuthorizationServiceConfiguration =
        withContext(coroutinesDispatcherProvider.io) {
            configurationClient.fetchConfiguration(authServiceUrl)
        }

    /**
     * Read from storage on every access, so it reflects the latest persist or clear.
     */
    override val latestAuthState: AuthState
        get() = prefManager.authState

    override suspend fun getLoginMigrationHint(
        token: String,
        username: String,
        password: String
    ): ApiResponse<PreAuthResponse> {
        return try {
            // The raw token gets a Bearer prefix for the header; for example, abc is sent as
            // Bearer abc.
            val response = loginMigrationHintApi.requestAuthenticationHint(
                token = "Bearer $token",
                preAuthRequest = PreAuthRequest(
                    username = username,
                    password = password,
                ),
            ).getResponseFromBody("PreAuthResponse")

            response
        } catch (e: Exception) {
            // Any exception from the request or from reading its body becomes an ApiResponse
            // through handleUnexpectedError, so callers branch on the result instead of catching.
            handleUnexpectedError(e)
        }
    }

    override fun persistAuthState(authState: AuthState) {
        Objects.toString(authState)
        // Overwrites whatever state was stored before.
        prefManager.authState = authState
    }
}
