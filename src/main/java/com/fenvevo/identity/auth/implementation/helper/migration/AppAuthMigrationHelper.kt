/*
 * Migrates a legacy login. It sends the legacy token, email and password to the repository for a
 * pre-auth hint. On success it starts a normal login through AuthRequestManager with the hint
 * added to the request params. On error it publishes a Failed state and skips the login.
 */
package com.fenvevo.identity.auth.implementation.helper.migration

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager
import javax.inject.Inject

internal class AppAuthMigrationHelper @Inject constructor(
    private val authRequestManager: AuthRequestManager,
    private val repository: AuthRepository
) {

    suspend fun migrate(
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig,
        legacyLoginData: LegacyLoginData,
    ) {
        // The hint request finishes before any login starts, because the login config needs the
        // returned hint.
        val response = getAuthHint(legacyLoginData)

        handleAuthHintResponse(
            activity = activity,
            authRequestConfig = authRequestConfig,
            authHintResponse = response,
        )
    }

    private suspend fun getAuthHint(
        legacyLoginData: LegacyLoginData
    ): ApiResponse<PreAuthResponse> {
        // The legacy email is passed as the username argument.
        return repository.getLoginMigrationHint(
            legacyLoginData.token,
            legacyLoginData.email,
            legacyLoginData.password,
        )
    }

    private fun getUpdatedAuthRequestConfig(
        authRequestConfig: AuthRequestConfig,
        authHint: String
    ): AuthRequestConfig {
        // Existing params are copied first and the hint is put last, so an existing preauth_hint
        // key is overwritten. Null params give a map holding only the hint; for example, {a=1}
        // becomes {a=1, preauth_hint=h}.
        val updatedParams = buildMap {
            authRequestConfig.params?.let { putAll(it) }
            put(KEY_PRE_AUTH_HINT, authHint)
        }

        // copy replaces only params and leaves the caller's config untouched.
        return authRequestConfig.copy(params = updatedParams)
    }

    private suspend fun handleAuthHintResponse(
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig,
        authHintResponse: ApiResponse<PreAuthResponse>
    ) {
        when (authHintResponse) {
            is ApiResponse.Success -> {
                authRequestManager.login(
                    activity = activity,
                    authRequestConfig = getUpdatedAuthRequestConfig(
                        authRequestConfig = authRequestConfig,
                        authHint = authHintResponse.data.hint,
                    ),
                )
            }
            is ApiResponse.Error -> {
                // No login is attempted on this branch, so observers learn of the failure only
                // through the result state flow.
                authRequestManager.updateAuthRequestResultStateFlow(
                    AuthRequestState.Failed(
                        exception = AuthRequestException.FailedToGetMigrationHint,
                    ),
                )
            }
        }
    }

    private companion object {
        const val KEY_PRE_AUTH_HINT = "preauth_hint"
    }
}
