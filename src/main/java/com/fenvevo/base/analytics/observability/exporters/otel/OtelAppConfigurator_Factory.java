/*
 * Produces OtelAppConfigurator objects from an EnvironmentHandler and a RemoteConfig. Both sit
 * behind Provider fields, so they are looked up at get() time rather than when the factory is
 * built. get() delegates to newInstance, which only calls the constructor.
 */
package com.fenvevo.base.analytics.observability.exporters.otel;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.environment.EnvironmentHandler;

import javax.inject.Provider;

public final class OtelAppConfigurator_Factory implements Provider<OtelAppConfigurator> {
  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public OtelAppConfigurator_Factory(Provider<EnvironmentHandler> environmentHandlerProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.environmentHandlerProvider = environmentHandlerProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static OtelAppConfigurator_Factory create(
      Provider<EnvironmentHandler> environmentHandlerProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new OtelAppConfigurator_Factory(environmentHandlerProvider, remoteConfigProvider);
  }

  public static OtelAppConfigurator newInstance(EnvironmentHandler environmentHandler,
      RemoteConfig remoteConfig) {
    return new OtelAppConfigurator(environmentHandler, remoteConfig);
  }

  @Override
  public OtelAppConfigurator get() {
    // Resolves the environment handler before the remote config. Both are fetched again for every
    // configurator built.
    return newInstance(environmentHandlerProvider.get(), remoteConfigProvider.get());
  }
}
