package com.fenvevo.identity.auth.api.contracts

import com.fenvevo.identity.auth.api.contracts.model.AuthEnvironment

/**
 * Supplied by the host app: the sign-in server the identity library talks to.
 */
interface AuthEnvironmentContract {
    val authEnvironment: AuthEnvironment
}
