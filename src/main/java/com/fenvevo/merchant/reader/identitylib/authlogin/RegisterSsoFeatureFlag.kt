/*
 * Says whether SSO sign-in is on by reading the register remote config.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin

import com.fenvevo.merchant.reader.identitylib.models.RegisterRemoteConfig
import javax.inject.Inject

/**
 * The register app's switch to SSO sign-in.
 */
class RegisterSsoFeatureFlag @Inject constructor(
    private val registerRemoteConfig: RegisterRemoteConfig,
) {

    /**
     * Read anew on each call; nothing is cached here.
     */
    fun isEnabled(): Boolean = registerRemoteConfig.isSsoLoginEnabled
}
