/*
 * Dagger factory for BypassSSLHelper. It holds providers for the config and the feature flags, and
 * each get() resolves both and constructs a new helper from them. newInstance builds a helper
 * directly from values that are already resolved.
 */
package com.fenvevo.base.network.helper;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;

import javax.inject.Provider;

public final class BypassSSLHelper_Factory implements Provider<BypassSSLHelper> {
  private final Provider<ConfigProvider> configProvider;

  private final Provider<FeatureUtils> featureUtilsProvider;

  public BypassSSLHelper_Factory(Provider<ConfigProvider> configProvider,
      Provider<FeatureUtils> featureUtilsProvider) {
    this.configProvider = configProvider;
    this.featureUtilsProvider = featureUtilsProvider;
  }

  public static BypassSSLHelper_Factory create(Provider<ConfigProvider> configProvider,
      Provider<FeatureUtils> featureUtilsProvider) {
    return new BypassSSLHelper_Factory(configProvider, featureUtilsProvider);
  }

  public static BypassSSLHelper newInstance(ConfigProvider configProvider,
      FeatureUtils featureUtils) {
    // A fresh helper is built on every call, so no state is shared between instances made here.
    return new BypassSSLHelper(configProvider, featureUtils);
  }

  @Override
  public BypassSSLHelper get() {
    // Config is resolved before the feature flags, matching the constructor's parameter order.
    return newInstance(configProvider.get(), featureUtilsProvider.get());
  }
}
