/*
 * Sealed login-flow failures: location permission denied, network, invalid token, or generic.
 */
package com.fenvevo.identity.auth.api.sso.model.response.error

sealed class LoginFlowError : AuthError() {
    object LocationPermissionDenied : LoginFlowError()

    object GenericError : LoginFlowError()

    object NetworkError : LoginFlowError()

    object InvalidToken : LoginFlowError()
}
