package com.fenvevo.base.common.featureflag;

import com.fenvevo.base.common.config.ConfigProvider;

import yn.a_2;

public final class FeatureFlagProvider_Factory implements a_2<FeatureFlagProvider> {
  private final a_2<ConfigProvider> configProvider;

  public FeatureFlagProvider_Factory(a_2<ConfigProvider> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public FeatureFlagProvider get() {
    // Each get() builds a new FeatureFlagProvider from the ConfigProvider current at that call.
    return newInstance(configProvider.get());
  }

  public static FeatureFlagProvider_Factory create(a_2<ConfigProvider> configProvider) {
    return new FeatureFlagProvider_Factory(configProvider);
  }

  public static FeatureFlagProvider newInstance(ConfigProvider configProvider) {
    return new FeatureFlagProvider(configProvider);
  }
}
