package com.fenvevo.base.common.featureflag

import javax.inject.Inject

class FeatureUtils @Inject constructor(
    private val featureFlagPreferenceManager: FeatureFlagPreferenceManager,
    private val featureFlagProvider: FeatureFlagProvider,
) {

    /**
     * A local toggle counts only where [FeatureFlagProvider] allows local flags.
     */
    fun isFeatureEnabled(featureName: String): Boolean =
        featureFlagProvider.areLocalFlagsAvailable &&
            featureFlagPreferenceManager.isEnabled(featureName)
}
