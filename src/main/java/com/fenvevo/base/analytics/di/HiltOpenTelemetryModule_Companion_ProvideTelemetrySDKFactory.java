package com.fenvevo.base.analytics.di;

import com.fenvevo.base.analytics.observability.exporters.otel.OtelAppConfigurator;

import io.opentelemetry.sdk.OpenTelemetrySdk;

import yn.a_2;

/**
 * This class keeps no SDK, so each get() resolves the configurator again and asks
 * HiltOpenTelemetryModule.Companion for the SDK.
 */
public final class HiltOpenTelemetryModule_Companion_ProvideTelemetrySDKFactory implements a_2<OpenTelemetrySdk> {
  private final a_2<OtelAppConfigurator> otelAppConfiguratorProvider;

  public HiltOpenTelemetryModule_Companion_ProvideTelemetrySDKFactory(
      a_2<OtelAppConfigurator> otelAppConfiguratorProvider) {
    this.otelAppConfiguratorProvider = otelAppConfiguratorProvider;
  }

  public static HiltOpenTelemetryModule_Companion_ProvideTelemetrySDKFactory create(
      a_2<OtelAppConfigurator> otelAppConfiguratorProvider) {
    return new HiltOpenTelemetryModule_Companion_ProvideTelemetrySDKFactory(otelAppConfiguratorProvider);
  }

  /**
   * Static path for callers that already hold a configurator.
   */
  public static OpenTelemetrySdk provideTelemetrySDK(OtelAppConfigurator otelAppConfigurator) {
    return HiltOpenTelemetryModule.Companion.provideTelemetrySDK(otelAppConfigurator);
  }

  @Override
  public OpenTelemetrySdk get() {
    return provideTelemetrySDK(otelAppConfiguratorProvider.get());
  }
}
