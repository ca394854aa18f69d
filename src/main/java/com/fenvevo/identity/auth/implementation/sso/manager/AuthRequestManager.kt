/*
 * Declares how a caller starts login or signup from an activity, and reads or sets the resulting
 * request state held in a StateFlow.
 */
package com.fenvevo.identity.auth.implementation.sso.manager

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import kotlinx.coroutines.flow.StateFlow

interface AuthRequestManager {

    fun getAuthRequestResultStateFlow(): StateFlow<AuthRequestState>

    /**
     * In the shown implementation this creates the flow, so it must run before the getter, the
     * updater or any request.
     */
    fun initAuthRequestResultStateFlow(result: AuthRequestState)

    suspend fun login(
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig
    )

    suspend fun signup(
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig
    )

    fun updateAuthRequestResultStateFlow(result: AuthRequestState)
}
