package com.fenvevo.base.common.featureflag;

import yn.a_2;

/**
 * Builds FeatureUtils from the preference manager and the flag provider. Both are resolved at each
 * get().
 */
public final class FeatureUtils_Factory implements a_2<FeatureUtils> {
  private final a_2<FeatureFlagPreferenceManager> featureFlagPreferenceManagerProvider;

  private final a_2<FeatureFlagProvider> featureFlagProvider;

  public FeatureUtils_Factory(
      a_2<FeatureFlagPreferenceManager> featureFlagPreferenceManagerProvider,
      a_2<FeatureFlagProvider> featureFlagProvider) {
    this.featureFlagPreferenceManagerProvider = featureFlagPreferenceManagerProvider;
    this.featureFlagProvider = featureFlagProvider;
  }

  @Override
  public FeatureUtils get() {
    return newInstance(featureFlagPreferenceManagerProvider.get(), featureFlagProvider.get());
  }

  public static FeatureUtils_Factory create(
      a_2<FeatureFlagPreferenceManager> featureFlagPreferenceManagerProvider,
      a_2<FeatureFlagProvider> featureFlagProvider) {
    return new FeatureUtils_Factory(featureFlagPreferenceManagerProvider, featureFlagProvider);
  }

  /**
   * Argument order must match the constructor: preference manager first, then the flag provider.
   */
  public static FeatureUtils newInstance(
      FeatureFlagPreferenceManager featureFlagPreferenceManager,
      FeatureFlagProvider featureFlagProvider) {
    return new FeatureUtils(featureFlagPreferenceManager, featureFlagProvider);
  }
}
