package com.fenvevo.merchant.reader.di.hilt;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcReaderClient;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import en.b_2;

import ls.y_2;

import yn.a_2;

/**
 * Builds a JsonRpcReaderClient from six dependency sources. It keeps no result, so every get()
 * goes back to the module method.
 */
public final class HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory implements a_2<JsonRpcReaderClient> {
  private final a_2<Analytics> analyticsProvider;

  private final a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final a_2<JsonRpcLogger> jsonRpcLoggerProvider;

  private final a_2<y_2> httpclientProvider;

  private final a_2<DeviceInformation> deviceInformationProvider;

  private final a_2<EnvironmentHandler> environmentHandlerProvider;

  public HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory(
      a_2<Analytics> analyticsProvider,
      a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      a_2<JsonRpcLogger> jsonRpcLoggerProvider,
      a_2<y_2> httpclientProvider,
      a_2<DeviceInformation> deviceInformationProvider,
      a_2<EnvironmentHandler> environmentHandlerProvider) {
    this.analyticsProvider = analyticsProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.jsonRpcLoggerProvider = jsonRpcLoggerProvider;
    this.httpclientProvider = httpclientProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public JsonRpcReaderClient get() {
    // Java evaluates arguments left to right, so the sources are asked in this order: analytics
    // first, environment handler last.
    return provideJsonRpcHttpReaderClient(analyticsProvider.get(), observabilityAdapterProvider.get(), jsonRpcLoggerProvider.get(), httpclientProvider.get(), deviceInformationProvider.get(), environmentHandlerProvider.get());
  }

  public static HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory create(
      a_2<Analytics> analyticsProvider,
      a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      a_2<JsonRpcLogger> jsonRpcLoggerProvider,
      a_2<y_2> httpclientProvider,
      a_2<DeviceInformation> deviceInformationProvider,
      a_2<EnvironmentHandler> environmentHandlerProvider) {
    // Arguments pass straight through in constructor order. Each source has a distinct type, so a
    // swapped pair fails to compile.
    return new HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory(analyticsProvider, observabilityAdapterProvider, jsonRpcLoggerProvider, httpclientProvider, deviceInformationProvider, environmentHandlerProvider);
  }

  public static JsonRpcReaderClient provideJsonRpcHttpReaderClient(Analytics analytics,
      ReaderObservabilityAdapterApi observabilityAdapter, JsonRpcLogger jsonRpcLogger, y_2 httpclient,
      DeviceInformation deviceInformation, EnvironmentHandler environmentHandler) {
    // Static entry for callers that already hold the six values. It asks no source and hands the
    // values to the module companion as given. Only the result passes through b_2.c.
    return b_2.c(HiltReaderDependenciesSingletonModule.Companion.provideJsonRpcHttpReaderClient(analytics, observabilityAdapter, jsonRpcLogger, httpclient, deviceInformation, environmentHandler));
  }
}
