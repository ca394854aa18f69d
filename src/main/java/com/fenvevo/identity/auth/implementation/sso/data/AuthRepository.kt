/*
 * Defines the data operations the auth flow relies on. These are discovering the authorization
 * server configuration, requesting a login migration hint from legacy credentials, and saving,
 * clearing and reading the stored AuthState. The hint call reports its outcome as an ApiResponse.
 */
package com.fenvevo.identity.auth.implementation.sso.data

import com.fenvevo.identity.auth.implementation.sso.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

internal interface AuthRepository {
    suspend fun fetchConfiguration(
        authServiceUrl: String,
    ): AuthorizationServiceConfiguration
    suspend fun getLoginMigrationHint(
        token: String,
        username: String,
        password: String
    ): ApiResponse<PreAuthResponse>
    fun persistAuthState(authState: AuthState)
    fun clearAuthState()

    val latestAuthState: AuthState
}
