/*
 * Creates EnvironmentProvider instances from three injected dependencies: a Context, a
 * ConfigProvider and an EnvironmentStorage. Each dependency is held as a Provider and resolved
 * only when get() runs. The static newInstance() lets callers build the object directly from
 * values they have already resolved.
 */
package com.fenvevo.base.common.environment;

import android.content.Context;

import com.fenvevo.base.common.config.ConfigProvider;

import javax.inject.Provider;

public final class EnvironmentProvider_Factory implements Provider<EnvironmentProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<EnvironmentStorage> environmentStorageProvider;

  public EnvironmentProvider_Factory(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider,
      Provider<EnvironmentStorage> environmentStorageProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.environmentStorageProvider = environmentStorageProvider;
  }

  @Override
  public EnvironmentProvider get() {
    // Arguments are resolved left to right (context, config, storage), and each get() resolves
    // them again and constructs a new EnvironmentProvider.
    return newInstance(contextProvider.get(), configProvider.get(), environmentStorageProvider.get());
  }

  public static EnvironmentProvider_Factory create(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider,
      Provider<EnvironmentStorage> environmentStorageProvider) {
    return new EnvironmentProvider_Factory(contextProvider, configProvider, environmentStorageProvider);
  }

  /**
   * This path skips the providers entirely, so callers must supply all three values themselves.
   */
  public static EnvironmentProvider newInstance(Context context, ConfigProvider configProvider,
      EnvironmentStorage environmentStorage) {
    return new EnvironmentProvider(context, configProvider, environmentStorage);
  }
}
