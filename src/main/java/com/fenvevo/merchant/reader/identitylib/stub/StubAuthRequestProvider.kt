package com.fenvevo.merchant.reader.identitylib.stub

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Implements AuthRequestProvider without doing any authentication. Each of login, signup and
 * migrate ignores its arguments and returns a fresh state flow that already holds a Succeeded
 * state. The clear and initCallerActivity methods do nothing.
 */
class StubAuthRequestProvider @Inject constructor() : AuthRequestProvider {
    /**
     * A MutableStateFlow always holds a value, so a collector receives Succeeded at once and never
     * sees a later state.
     */
    override suspend fun login(authRequestConfig: AuthRequestConfig): StateFlow<AuthRequestState> {
        return MutableStateFlow(AuthRequestState.Succeeded(""))
    }

    override suspend fun signup(authRequestConfig: AuthRequestConfig): StateFlow<AuthRequestState> {
        return MutableStateFlow(AuthRequestState.Succeeded(""))
    }

    override suspend fun migrate(
        authRequestConfig: AuthRequestConfig,
        legacyLoginData: LegacyLoginData,
    ): StateFlow<AuthRequestState> {
        return MutableStateFlow(AuthRequestState.Succeeded(""))
    }

    override fun clear() {}

    override fun initCallerActivity(activity: AppCompatActivity) {}

    /**
     * A caller can get Succeeded from login and still find itself unauthorized, with no cached
     * token.
     */
    override fun isAuthorized() = false

    override fun getCachedToken(): String? {
        return null
    }
}
