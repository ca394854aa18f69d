/*
 * Defines the contract for running authentication flows: three suspending entry points that yield
 * observable state, plus synchronous calls to clear, check authorization, read a cached token and
 * register the calling activity.
 */
package com.fenvevo.identity.auth.api.sso.provider

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import kotlinx.coroutines.flow.StateFlow

/**
 * login, signup and migrate suspend and return their outcome as StateFlow of AuthRequestState. Only
 * migrate also takes legacyLoginData.
 */
interface AuthRequestProvider {
    suspend fun login(
        authRequestConfig: AuthRequestConfig,
    ): StateFlow<AuthRequestState>

    suspend fun signup(
        authRequestConfig: AuthRequestConfig,
    ): StateFlow<AuthRequestState>

    suspend fun migrate(
        authRequestConfig: AuthRequestConfig,
        legacyLoginData: LegacyLoginData,
    ): StateFlow<AuthRequestState>

    fun clear()

    fun isAuthorized(): Boolean

    /**
     * The return type allows null, so callers must handle a missing token.
     */
    fun getCachedToken(): String?

    fun initCallerActivity(activity: AppCompatActivity)
}
