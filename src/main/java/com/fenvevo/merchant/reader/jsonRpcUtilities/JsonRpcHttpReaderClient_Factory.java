/*
 * Builds JsonRpcHttpReaderClient objects for dependency injection from six providers: analytics,
 * the observability adapter, the JSON-RPC logger, the OkHttp client, device information and the
 * environment handler. get() resolves each provider at call time and hands the values to
 * newInstance(), which calls the client's constructor; create() only wraps the providers. Nothing
 * is cached, so every get() constructs a new client, which in turn builds its own OkHttp client
 * from the injected one.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class JsonRpcHttpReaderClient_Factory implements Provider<JsonRpcHttpReaderClient> {
  /**
   * Providers are stored unresolved; none of them is called until get() runs.
   */
  private final Provider<Analytics> analyticsTrackerProvider;

  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final Provider<JsonRpcLogger> jsonRpcLoggerProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public JsonRpcHttpReaderClient_Factory(Provider<Analytics> analyticsTrackerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<JsonRpcLogger> jsonRpcLoggerProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.jsonRpcLoggerProvider = jsonRpcLoggerProvider;
    this.httpClientProvider = httpClientProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  public static JsonRpcHttpReaderClient_Factory create(
      Provider<Analytics> analyticsTrackerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<JsonRpcLogger> jsonRpcLoggerProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new JsonRpcHttpReaderClient_Factory(analyticsTrackerProvider, observabilityAdapterProvider, jsonRpcLoggerProvider, httpClientProvider, deviceInformationProvider, environmentHandlerProvider);
  }

  /**
   * Arguments pass positionally to the constructor in the order shown; that constructor derives a
   * new OkHttp client from httpClient, adding a proxy when proxy mode is on.
   */
  public static JsonRpcHttpReaderClient newInstance(Analytics analyticsTracker,
      ReaderObservabilityAdapterApi observabilityAdapter, JsonRpcLogger jsonRpcLogger,
      OkHttpClient httpClient, DeviceInformation deviceInformation,
      EnvironmentHandler environmentHandler) {
    return new JsonRpcHttpReaderClient(analyticsTracker, observabilityAdapter, jsonRpcLogger, httpClient, deviceInformation, environmentHandler);
  }

  @Override
  public JsonRpcHttpReaderClient get() {
    // Each call queries all six providers once, in parameter order; whether results share
    // dependencies depends on how the providers are scoped.
    return newInstance(analyticsTrackerProvider.get(), observabilityAdapterProvider.get(), jsonRpcLoggerProvider.get(), httpClientProvider.get(), deviceInformationProvider.get(), environmentHandlerProvider.get());
  }
}
