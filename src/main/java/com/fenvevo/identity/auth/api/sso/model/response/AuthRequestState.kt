/*
 * Models an auth request as in progress, failed with an AuthRequestException, or succeeded with a
 * token string.
 */
package com.fenvevo.identity.auth.api.sso.model.response

import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException

sealed interface AuthRequestState {
    object InProgress : AuthRequestState

    data class Failed(
        val exception: AuthRequestException,
    ) : AuthRequestState

    data class Succeeded(
        val token: String,
    ) : AuthRequestState
}
