package com.fenvevo.merchant.util;

import com.fenvevo.merchant.CoreState;

/**
 * The SDK's feature toggles ("sumup_feature_sumup_2_0" and the like), read from the SDK's settings
 * under the key the base library's feature flags use; a toggle never set is off.
 */
public final class FeatureUtils {
    private static final String KEY_PREFIX = "feature_flag_";

    private FeatureUtils() {
    }

    public static boolean isFeatureEnabled(String featureName) {
        return CoreState.Instance().getPreferences().getBoolean(KEY_PREFIX + featureName, false);
    }
}
