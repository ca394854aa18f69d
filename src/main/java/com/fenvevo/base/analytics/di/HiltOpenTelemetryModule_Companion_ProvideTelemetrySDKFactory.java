/*
 * Adapts a module companion method to the Provider interface. Each get() pulls an
 * OtelAppConfigurator from the stored provider and passes it to
 * HiltOpenTelemetryModule.Companion.provideTelemetrySDK, returning whatever OpenTelemetrySdk that
 * method builds. Nothing is cached here, so repeated get() calls repeat the whole build.
 */
package com.fenvevo.base.analytics.di;

import com.fenvevo.base.analytics.observability.exporters.otel.OtelAppConfigurator;

import io.opentelemetry.sdk.OpenTelemetrySdk;

import javax.inject.Provider;

public final class HiltOpenTelemetryModule_Companion_ProvideTelemetrySDKFactory implements Provider<OpenTelemetrySdk> {
  private final Provider<OtelAppConfigurator> otelAppConfiguratorProvider;

  public HiltOpenTelemetryModule_Companion_ProvideTelemetrySDKFactory(
      Provider<OtelAppConfigurator> otelAppConfiguratorProvider) {
    this.otelAppConfiguratorProvider = otelAppConfiguratorProvider;
  }

  public static HiltOpenTelemetryModule_Companion_ProvideTelemetrySDKFactory create(
      Provider<OtelAppConfigurator> otelAppConfiguratorProvider) {
    return new HiltOpenTelemetryModule_Companion_ProvideTelemetrySDKFactory(otelAppConfiguratorProvider);
  }

  /**
   * Static route for callers that already hold a configurator and do not need a Provider.
   */
  public static OpenTelemetrySdk provideTelemetrySDK(OtelAppConfigurator otelAppConfigurator) {
    return HiltOpenTelemetryModule.Companion.provideTelemetrySDK(otelAppConfigurator);
  }

  @Override
  public OpenTelemetrySdk get() {
    // The configurator is resolved only when the SDK is requested, not when this factory is
    // constructed.
    return provideTelemetrySDK(otelAppConfiguratorProvider.get());
  }
}
