/*
 * Constructs FeatureUtils from a FeatureFlagPreferenceManager and a FeatureFlagProvider, each
 * supplied through its own provider. get() resolves both and delegates to newInstance(), which
 * passes them to the constructor in that order. Every get() call therefore yields a new
 * FeatureUtils.
 */
package com.fenvevo.base.common.featureflag;

import javax.inject.Provider;

public final class FeatureUtils_Factory implements Provider<FeatureUtils> {
  private final Provider<FeatureFlagPreferenceManager> featureFlagPreferenceManagerProvider;

  /**
   * This provider is resolved independently of the manager provider above. Whether the two share a
   * FeatureFlagProvider depends only on the providers passed in.
   */
  private final Provider<FeatureFlagProvider> featureFlagProvider;

  public FeatureUtils_Factory(
      Provider<FeatureFlagPreferenceManager> featureFlagPreferenceManagerProvider,
      Provider<FeatureFlagProvider> featureFlagProvider) {
    this.featureFlagPreferenceManagerProvider = featureFlagPreferenceManagerProvider;
    this.featureFlagProvider = featureFlagProvider;
  }

  @Override
  public FeatureUtils get() {
    return newInstance(featureFlagPreferenceManagerProvider.get(), featureFlagProvider.get());
  }

  public static FeatureUtils_Factory create(
      Provider<FeatureFlagPreferenceManager> featureFlagPreferenceManagerProvider,
      Provider<FeatureFlagProvider> featureFlagProvider) {
    return new FeatureUtils_Factory(featureFlagPreferenceManagerProvider, featureFlagProvider);
  }

  public static FeatureUtils newInstance(
      FeatureFlagPreferenceManager featureFlagPreferenceManager,
      FeatureFlagProvider featureFlagProvider) {
    return new FeatureUtils(featureFlagPreferenceManager, featureFlagProvider);
  }
}
