/*
 * Translates AppAuth exceptions into the library's own LoginFlowError and TokenError types by
 * matching them against predefined AuthorizationException constants; anything that does not match
 * falls back to a generic error.
 */
package com.fenvevo.identity.auth.implementation.helper

import com.fenvevo.identity.auth.api.sso.model.response.error.LoginFlowError
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import javax.inject.Inject
import net.openid.appauth.AuthorizationException

class AuthErrorHelper
    @Inject
    constructor() {
        fun getLoginFlowErrorFromException(ex: AuthorizationException?): LoginFlowError =
            when (ex) {
                AuthorizationException.GeneralErrors.NETWORK_ERROR -> {
                    LoginFlowError.NetworkError
                }

                AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR -> {
                    LoginFlowError.InvalidToken
                }

                else -> {
                    LoginFlowError.GenericError
                }
            }

        fun getTokenErrorFromException(throwable: Throwable): TokenError =
            when (throwable) {
                AuthorizationException.GeneralErrors.NETWORK_ERROR -> {
                    TokenError.NetworkError
                }

                // Client errors from either the authorization request or the token request map to
                // UnrecoverableError, as does INVALID_REQUEST below.
                AuthorizationException.AuthorizationRequestErrors.CLIENT_ERROR,
                AuthorizationException.TokenRequestErrors.CLIENT_ERROR,
                -> {
                    TokenError.UnrecoverableError
                }

                AuthorizationException.TokenRequestErrors.INVALID_REQUEST -> {
                    TokenError.UnrecoverableError
                }

                else -> {
                    TokenError.GenericError
                }
            }
    }
