/*
 * Sealed Throwable base shared by the LoginFlowError and TokenError hierarchies.
 */
package com.fenvevo.identity.auth.api.sso.model.response.error

sealed class AuthError : Throwable()
