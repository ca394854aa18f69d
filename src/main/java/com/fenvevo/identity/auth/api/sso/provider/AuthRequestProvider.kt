package com.fenvevo.identity.auth.api.sso.provider

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import mr.k0_2

/**
 * login, signup and migrate suspend and return their outcome as k0_2 of AuthRequestState. Only
 * migrate also takes legacyLoginData.
 */
interface AuthRequestProvider {
    suspend fun login(
        authRequestConfig: AuthRequestConfig,
    ): k0_2<AuthRequestState>

    suspend fun signup(
        authRequestConfig: AuthRequestConfig,
    ): k0_2<AuthRequestState>

    suspend fun migrate(
        authRequestConfig: AuthRequestConfig,
        legacyLoginData: LegacyLoginData,
    ): k0_2<AuthRequestState>

    fun clear()

    fun isAuthorized(): Boolean

    fun getCachedToken(): String

    fun initCallerActivity(activity: AppCompatActivity)
}
