package com.fenvevo.base.common.environment;

import android.content.Context;

import com.fenvevo.base.common.config.ConfigProvider;

import yn.a_2;

public final class EnvironmentProvider_Factory implements a_2<EnvironmentProvider> {
  private final a_2<Context> contextProvider;

  private final a_2<ConfigProvider> configProvider;

  private final a_2<EnvironmentStorage> environmentStorageProvider;

  public EnvironmentProvider_Factory(a_2<Context> contextProvider,
      a_2<ConfigProvider> configProvider,
      a_2<EnvironmentStorage> environmentStorageProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.environmentStorageProvider = environmentStorageProvider;
  }

  @Override
  public EnvironmentProvider get() {
    // Each get() pulls current values from all three providers and builds a new
    // EnvironmentProvider. Arguments go in constructor order: context, config, storage.
    return newInstance(contextProvider.get(), configProvider.get(), environmentStorageProvider.get());
  }

  public static EnvironmentProvider_Factory create(a_2<Context> contextProvider,
      a_2<ConfigProvider> configProvider,
      a_2<EnvironmentStorage> environmentStorageProvider) {
    return new EnvironmentProvider_Factory(contextProvider, configProvider, environmentStorageProvider);
  }

  /**
   * Static entry point that builds the instance without the factory.
   */
  public static EnvironmentProvider newInstance(Context context, ConfigProvider configProvider,
      EnvironmentStorage environmentStorage) {
    return new EnvironmentProvider(context, configProvider, environmentStorage);
  }
}
