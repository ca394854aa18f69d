package com.fenvevo.identity.auth.api.token.provider

import mr.b0_2

/**
 * Observes token refresh events.
 */
interface RefreshTokenProvider {

    /**
     * Observes token refresh events.
     *
     * @return A stream emitting the refreshed token.
     */
    fun observeTokenRefresh(): b0_2<String?>
}
