/*
 * Hands the identity library the sign-in server it should use, taken from the SDK's environment
 * handler.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin.api.implementation

import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import com.fenvevo.identity.auth.api.contracts.model.AuthEnvironment
import javax.inject.Inject

/**
 * The sign-in server of the environment the SDK runs against.
 */
class AppAuthEnvironmentContract @Inject constructor(
    private val environmentHandler: EnvironmentHandler,
) : AuthEnvironmentContract {

    /**
     * Built on each read, so the handler's current authUrl is always the one used.
     */
    override val authEnvironment: AuthEnvironment
        get() = AuthEnvironment(environmentHandler.authUrl)
}
