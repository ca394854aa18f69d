package com.fenvevo.identity.auth.api.contracts

/**
 * Supplied by the host app: told when the stored tokens can no longer be refreshed, so the user
 * has to sign in again.
 */
interface InvalidTokenContract {
    fun onInvalidToken()
}
