package com.fenvevo.identity.auth.api.token.provider

import kotlinx.coroutines.flow.SharedFlow

/**
 * Observes token refresh events.
 */
interface RefreshTokenProvider {

    /**
     * Observes token refresh events.
     *
     * @return A stream emitting the refreshed token.
     */
    fun observeTokenRefresh(): SharedFlow<String?>
}
