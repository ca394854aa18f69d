/*
 * Wires a NetworkTracingSpanInterceptor from a span controller, the OpenTelemetry SDK and an
 * ObservabilityProvider. The three Provider fields are set once by the constructor or create().
 * Each get() resolves all three and passes them to the interceptor's constructor, giving a new
 * interceptor per call.
 */
package com.fenvevo.base.analytics.observability.exporters.otel;

import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanController;
import com.fenvevo.observabilitylib.ObservabilityProvider;

import io.opentelemetry.sdk.OpenTelemetrySdk;

import javax.inject.Provider;

public final class NetworkTracingSpanInterceptor_Factory implements Provider<NetworkTracingSpanInterceptor> {
  private final Provider<NetworkTracingSpanController> networkTracingSpanControllerProvider;

  private final Provider<OpenTelemetrySdk> openTelemetrySdkProvider;

  /**
   * Despite its name this field is a Provider of ObservabilityProvider, and its get() is called
   * once per get() of this factory.
   */
  private final Provider<ObservabilityProvider> observabilityProvider;

  public NetworkTracingSpanInterceptor_Factory(
      Provider<NetworkTracingSpanController> networkTracingSpanControllerProvider,
      Provider<OpenTelemetrySdk> openTelemetrySdkProvider,
      Provider<ObservabilityProvider> observabilityProvider) {
    this.networkTracingSpanControllerProvider = networkTracingSpanControllerProvider;
    this.openTelemetrySdkProvider = openTelemetrySdkProvider;
    this.observabilityProvider = observabilityProvider;
  }

  public static NetworkTracingSpanInterceptor_Factory create(
      Provider<NetworkTracingSpanController> networkTracingSpanControllerProvider,
      Provider<OpenTelemetrySdk> openTelemetrySdkProvider,
      Provider<ObservabilityProvider> observabilityProvider) {
    return new NetworkTracingSpanInterceptor_Factory(networkTracingSpanControllerProvider, openTelemetrySdkProvider, observabilityProvider);
  }

  /**
   * Static form for callers that already hold all three dependencies. get() is this method plus
   * three provider lookups.
   */
  public static NetworkTracingSpanInterceptor newInstance(
      NetworkTracingSpanController networkTracingSpanController, OpenTelemetrySdk openTelemetrySdk,
      ObservabilityProvider observabilityProvider) {
    return new NetworkTracingSpanInterceptor(networkTracingSpanController, openTelemetrySdk, observabilityProvider);
  }

  @Override
  public NetworkTracingSpanInterceptor get() {
    // Resolves the controller, then the SDK, then the observability provider. Whether interceptors
    // share one SDK depends on how openTelemetrySdkProvider is bound.
    return newInstance(networkTracingSpanControllerProvider.get(), openTelemetrySdkProvider.get(), observabilityProvider.get());
  }
}
