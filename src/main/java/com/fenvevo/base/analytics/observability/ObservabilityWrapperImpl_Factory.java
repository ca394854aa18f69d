/*
 * Assembles an ObservabilityWrapperImpl from five dependencies: remote configuration, app
 * configuration, the OpenTelemetry SDK, an Android Context and a set of Modifier objects. Each
 * dependency is held as a Provider and resolved only when get() runs, so the factory can exist
 * before its dependencies are ready. Every get() call builds a new wrapper, and any reuse is left
 * to whoever holds the factory.
 */
package com.fenvevo.base.analytics.observability;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.observabilitylib.core.modifier.Modifier;

import io.opentelemetry.sdk.OpenTelemetrySdk;

import java.util.Set;

import javax.inject.Provider;

public final class ObservabilityWrapperImpl_Factory implements Provider<ObservabilityWrapperImpl> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<AppConfiguration> appConfigurationProvider;

  private final Provider<OpenTelemetrySdk> openTelemetrySdkProvider;

  private final Provider<Context> contextProvider;

  /**
   * A single provider supplies the whole Set, so the wrapper receives every Modifier bound to that
   * set in one value.
   */
  private final Provider<Set<Modifier>> modifiersProvider;

  public ObservabilityWrapperImpl_Factory(Provider<RemoteConfig> remoteConfigProvider,
      Provider<AppConfiguration> appConfigurationProvider,
      Provider<OpenTelemetrySdk> openTelemetrySdkProvider,
      Provider<Context> contextProvider, Provider<Set<Modifier>> modifiersProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.appConfigurationProvider = appConfigurationProvider;
    this.openTelemetrySdkProvider = openTelemetrySdkProvider;
    this.contextProvider = contextProvider;
    this.modifiersProvider = modifiersProvider;
  }

  public static ObservabilityWrapperImpl_Factory create(
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<AppConfiguration> appConfigurationProvider,
      Provider<OpenTelemetrySdk> openTelemetrySdkProvider,
      Provider<Context> contextProvider, Provider<Set<Modifier>> modifiersProvider) {
    return new ObservabilityWrapperImpl_Factory(remoteConfigProvider, appConfigurationProvider, openTelemetrySdkProvider, contextProvider, modifiersProvider);
  }

  /**
   * Builds the wrapper directly from values that are already resolved and skips the providers.
   * Arguments pass straight through in constructor order.
   */
  public static ObservabilityWrapperImpl newInstance(RemoteConfig remoteConfig,
      AppConfiguration appConfiguration, OpenTelemetrySdk openTelemetrySdk, Context context,
      Set<Modifier> modifiers) {
    return new ObservabilityWrapperImpl(remoteConfig, appConfiguration, openTelemetrySdk, context, modifiers);
  }

  @Override
  public ObservabilityWrapperImpl get() {
    // The providers are queried in constructor-argument order. If any of them throws, no wrapper
    // is created.
    return newInstance(remoteConfigProvider.get(), appConfigurationProvider.get(), openTelemetrySdkProvider.get(), contextProvider.get(), modifiersProvider.get());
  }
}
