package com.fenvevo.base.common.featureflag

import com.fenvevo.base.common.config.ConfigProvider
import javax.inject.Inject

/**
 * Tells whether the local feature toggles may be used: only testing builds (debug flavors and
 * Kiwi) read them; every other build sees each flag as off.
 */
class FeatureFlagProvider @Inject constructor(
    private val configProvider: ConfigProvider,
) {
    val areLocalFlagsAvailable: Boolean
        get() = configProvider.isTestingBuild
}
