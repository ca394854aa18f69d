/*
 * Lists the ways an authorization request can fail, each a fixed-message singleton except
 * AuthRequestError, which wraps a LoginFlowError.
 */
package com.fenvevo.identity.auth.api.sso.model.response.error

/**
 * Overriding message with the constructor value keeps it non-null for Kotlin callers.
 */
sealed class AuthRequestException(override val message: String) : Exception(message) {
    object CallerActivityIsNotInitialized : AuthRequestException(
        "Initialize the caller activity to request authorization",
    )

    object CallerActivityIsNotActive : AuthRequestException(
        "Caller activity is not active",
    )

    object AuthRequestActivityResultIsCancelled : AuthRequestException(
        "Auth activity result is cancelled",
    )

    object AuthRequestActivityResultDataIsNull : AuthRequestException(
        "Auth activity result data is null",
    )

    object FailedToGetMigrationHint : AuthRequestException(
        "Failed to get migration hint",
    )

    /**
     * The message embeds Throwable's toString, which here is just the error's class name, since
     * LoginFlowError carries no message.
     */
    data class AuthRequestError(val loginFlowError: LoginFlowError) : AuthRequestException(
        "Auth error: $loginFlowError",
    )
}
