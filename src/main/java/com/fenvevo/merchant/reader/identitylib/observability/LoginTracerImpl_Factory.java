/*
 * Produces LoginTracerImpl from an ObservabilityProvider and a NetworkTracingSpanController from
 * the analytics span-exporter package. get() resolves both providers, in that order, and passes
 * them to the constructor through newInstance, building a new tracer each time.
 */
package com.fenvevo.merchant.reader.identitylib.observability;

import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanController;
import com.fenvevo.observabilitylib.ObservabilityProvider;

import inject.InjectProvider;

public final class LoginTracerImpl_Factory implements InjectProvider<LoginTracerImpl> {
  private final InjectProvider<ObservabilityProvider> observabilityProvider;

  /**
   * Held as a provider, so the span controller is fetched only when a tracer is built, not when
   * this factory is created.
   */
  private final InjectProvider<NetworkTracingSpanController> networkTracingSpanControllerProvider;

  public LoginTracerImpl_Factory(InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<NetworkTracingSpanController> networkTracingSpanControllerProvider) {
    this.observabilityProvider = observabilityProvider;
    this.networkTracingSpanControllerProvider = networkTracingSpanControllerProvider;
  }

  public static LoginTracerImpl_Factory create(
      InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<NetworkTracingSpanController> networkTracingSpanControllerProvider) {
    return new LoginTracerImpl_Factory(observabilityProvider, networkTracingSpanControllerProvider);
  }

  /**
   * Static entry for callers that already hold both objects. The order, observability provider
   * then span controller, must match the LoginTracerImpl constructor.
   */
  public static LoginTracerImpl newInstance(ObservabilityProvider observabilityProvider,
      NetworkTracingSpanController networkTracingSpanController) {
    return new LoginTracerImpl(observabilityProvider, networkTracingSpanController);
  }

  @Override
  public LoginTracerImpl get() {
    return newInstance(observabilityProvider.get(), networkTracingSpanControllerProvider.get());
  }
}
