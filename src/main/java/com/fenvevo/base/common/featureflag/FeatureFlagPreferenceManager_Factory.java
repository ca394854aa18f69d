/*
 * Creates FeatureFlagPreferenceManager instances from SharedPreferences and a FeatureFlagProvider.
 * Both are held as providers and resolved only inside get(). create() and the constructor both
 * bind the two providers, while newInstance() skips resolution and calls the constructor with
 * ready values.
 */
package com.fenvevo.base.common.featureflag;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class FeatureFlagPreferenceManager_Factory implements Provider<FeatureFlagPreferenceManager> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<FeatureFlagProvider> featureFlagProvider;

  public FeatureFlagPreferenceManager_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<FeatureFlagProvider> featureFlagProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.featureFlagProvider = featureFlagProvider;
  }

  @Override
  public FeatureFlagPreferenceManager get() {
    // SharedPreferences is resolved before the FeatureFlagProvider, and each get() builds a new
    // manager from the pair.
    return newInstance(sharedPreferencesProvider.get(), featureFlagProvider.get());
  }

  public static FeatureFlagPreferenceManager_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<FeatureFlagProvider> featureFlagProvider) {
    return new FeatureFlagPreferenceManager_Factory(sharedPreferencesProvider, featureFlagProvider);
  }

  public static FeatureFlagPreferenceManager newInstance(SharedPreferences sharedPreferences,
      FeatureFlagProvider featureFlagProvider) {
    return new FeatureFlagPreferenceManager(sharedPreferences, featureFlagProvider);
  }
}
