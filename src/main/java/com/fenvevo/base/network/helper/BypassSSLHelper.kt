/*
 * Decides whether SSL checks may be skipped: only on internal builds, and then only when the
 * "Bypass SSL Check" feature flag is on.
 */
package com.fenvevo.base.network.helper

import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.featureflag.FeatureUtils

import javax.inject.Inject

class BypassSSLHelper @Inject constructor(
    private val configProvider: ConfigProvider,
    private val featureUtils: FeatureUtils,
) {

    fun shouldBypassSSL(): Boolean {
        if (!configProvider.isInternalBuild) {
            return false
        }
        return featureUtils.isFeatureEnabled("Bypass SSL Check")
    }
}
