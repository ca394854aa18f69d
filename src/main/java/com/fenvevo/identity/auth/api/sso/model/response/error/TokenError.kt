/*
 * Sealed token failures: generic, network, or unrecoverable, each a singleton object.
 */
package com.fenvevo.identity.auth.api.sso.model.response.error

sealed class TokenError : AuthError() {
    object GenericError : TokenError()

    object NetworkError : TokenError()

    object UnrecoverableError : TokenError()
}
