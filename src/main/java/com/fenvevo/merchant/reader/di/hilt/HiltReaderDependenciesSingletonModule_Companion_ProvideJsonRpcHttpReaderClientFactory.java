/*
 * Builds a JsonRpcReaderClient for injection. It pulls six dependencies from their providers and
 * hands them to HiltReaderDependenciesSingletonModule.Companion.provideJsonRpcHttpReaderClient.
 * Callers either build the factory with the constructor or create and then call get, or they skip
 * the providers and call the static provideJsonRpcHttpReaderClient with values already in hand.
 * The factory keeps no state beyond the six provider references, so each get call asks every
 * provider again and runs the companion method again.
 */
package com.fenvevo.merchant.reader.di.hilt;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcReaderClient;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory implements Provider<JsonRpcReaderClient> {
  /**
   * Providers are stored unresolved, and nothing is requested from them until get runs. Building
   * the factory therefore only assigns these fields and does not touch the dependencies.
   */
  private final Provider<Analytics> analyticsProvider;

  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final Provider<JsonRpcLogger> jsonRpcLoggerProvider;

  private final Provider<OkHttpClient> httpclientProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory(
      Provider<Analytics> analyticsProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<JsonRpcLogger> jsonRpcLoggerProvider,
      Provider<OkHttpClient> httpclientProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.analyticsProvider = analyticsProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.jsonRpcLoggerProvider = jsonRpcLoggerProvider;
    this.httpclientProvider = httpclientProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public JsonRpcReaderClient get() {
    // Java evaluates arguments left to right, so the providers are asked in declaration order,
    // from analytics to the environment handler. If any provider throws, the later providers are
    // not asked and the companion method is never reached.
    return provideJsonRpcHttpReaderClient(analyticsProvider.get(), observabilityAdapterProvider.get(), jsonRpcLoggerProvider.get(), httpclientProvider.get(), deviceInformationProvider.get(), environmentHandlerProvider.get());
  }

  /**
   * Static way to build the factory without calling new. It takes the six providers in the same
   * positional order as the constructor and returns a fresh factory each time.
   */
  public static HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory create(
      Provider<Analytics> analyticsProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<JsonRpcLogger> jsonRpcLoggerProvider,
      Provider<OkHttpClient> httpclientProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory(analyticsProvider, observabilityAdapterProvider, jsonRpcLoggerProvider, httpclientProvider, deviceInformationProvider, environmentHandlerProvider);
  }

  public static JsonRpcReaderClient provideJsonRpcHttpReaderClient(Analytics analytics,
      ReaderObservabilityAdapterApi observabilityAdapter, JsonRpcLogger jsonRpcLogger, OkHttpClient httpclient,
      DeviceInformation deviceInformation, EnvironmentHandler environmentHandler) {
    // Static entry for callers that already hold the six values. It asks no source and hands the
    // values to the module companion as given. Only the result passes through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(HiltReaderDependenciesSingletonModule.Companion.provideJsonRpcHttpReaderClient(analytics, observabilityAdapter, jsonRpcLogger, httpclient, deviceInformation, environmentHandler));
  }
}
