/*
 * Answers feature-flag questions from remote config, checking each feature's configuration against
 * the user's business country and merchant code, or reading a plain boolean.
 */
package com.fenvevo.base.common.remoteconfig

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.common.config.UserDetailsProvider
import javax.inject.Inject

class RemoteConfigFlag @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val userDetailsProvider: UserDetailsProvider,
) {

    /**
     * False when no configuration exists for the key.
     */
    fun isEnabled(key: String) =
        remoteConfig.remoteFeatureConfigurationForIdentifier(key)?.let {
            it.isFeatureEnabled(userDetailsProvider.businessCountryCode, userDetailsProvider.merchantCode)
        } ?: false

    fun boolForIdentifier(key: String) =
        remoteConfig.boolForIdentifier(key)
}
