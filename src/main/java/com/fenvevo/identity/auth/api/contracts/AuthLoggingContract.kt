package com.fenvevo.identity.auth.api.contracts

import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError

/**
 * Supplied by the host app: where the identity library reports token refreshes and failures.
 */
interface AuthLoggingContract {
    /** A token refresh ended; [throwable] is null when it succeeded. */
    fun logTokenRefreshResult(isForceRefresh: Boolean, throwable: Throwable?)

    /** A token refresh ended; [tokenError] is null when it succeeded. */
    fun logTokenRefreshResult(isSuccess: Boolean, tokenError: TokenError?)

    fun logUnexpectedError(name: String, throwable: Throwable)
}
