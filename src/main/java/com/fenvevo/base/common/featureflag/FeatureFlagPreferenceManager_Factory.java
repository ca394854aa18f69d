package com.fenvevo.base.common.featureflag;

import android.content.SharedPreferences;

import yn.a_2;

/**
 * Builds a FeatureFlagPreferenceManager from two providers. Both are resolved on every get(), not
 * at construction.
 */
public final class FeatureFlagPreferenceManager_Factory implements a_2<FeatureFlagPreferenceManager> {
  private final a_2<SharedPreferences> sharedPreferencesProvider;

  private final a_2<FeatureFlagProvider> featureFlagProvider;

  public FeatureFlagPreferenceManager_Factory(
      a_2<SharedPreferences> sharedPreferencesProvider,
      a_2<FeatureFlagProvider> featureFlagProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.featureFlagProvider = featureFlagProvider;
  }

  @Override
  public FeatureFlagPreferenceManager get() {
    return newInstance(sharedPreferencesProvider.get(), featureFlagProvider.get());
  }

  public static FeatureFlagPreferenceManager_Factory create(
      a_2<SharedPreferences> sharedPreferencesProvider,
      a_2<FeatureFlagProvider> featureFlagProvider) {
    return new FeatureFlagPreferenceManager_Factory(sharedPreferencesProvider, featureFlagProvider);
  }

  /**
   * Argument order must match the constructor: preferences first, then the flag provider.
   */
  public static FeatureFlagPreferenceManager newInstance(SharedPreferences sharedPreferences,
      FeatureFlagProvider featureFlagProvider) {
    return new FeatureFlagPreferenceManager(sharedPreferences, featureFlagProvider);
  }
}
