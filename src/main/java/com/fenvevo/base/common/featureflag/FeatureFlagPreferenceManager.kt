/*
 * Stores each local toggle as a boolean preference under feature_flag_ plus its name. A read gives
 * false outside testing builds or when the toggle was never set, while a write always goes
 * through.
 */
package com.fenvevo.base.common.featureflag

import android.content.SharedPreferences
import javax.inject.Inject

/**
 * Keeps the on/off state of the local feature toggles, one preference per flag name.
 */
class FeatureFlagPreferenceManager @Inject constructor(
    private val sharedPreferences: SharedPreferences,
    private val featureFlagProvider: FeatureFlagProvider,
) {

    fun isEnabled(featureName: String): Boolean =
        featureFlagProvider.areLocalFlagsAvailable &&
            sharedPreferences.getBoolean(key(featureName), false)

    fun setEnabled(featureName: String, enabled: Boolean) {
        // apply writes to disk in the background, but the next isEnabled call already sees the new
        // value in memory.
        sharedPreferences.edit().putBoolean(key(featureName), enabled).apply()
    }

    private fun key(featureName: String) = KEY_PREFIX + featureName

    private companion object {
        const val KEY_PREFIX = "feature_flag_"
    }
}
