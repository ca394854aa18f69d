/*
 * Creates LoginFlowObservabilityTracker objects that combine an ObservabilityProvider with a
 * LoginTracer. The factory stores a provider for each. get() resolves them, observability first,
 * and passes both to the tracker's constructor via newInstance.
 */
package com.fenvevo.merchant.reader.identitylib.observability;

import com.fenvevo.observabilitylib.ObservabilityProvider;

import inject.InjectProvider;

public final class LoginFlowObservabilityTracker_Factory implements InjectProvider<LoginFlowObservabilityTracker> {
  private final InjectProvider<ObservabilityProvider> observabilityProvider;

  /**
   * The type requested is LoginTracer, not LoginTracerImpl, so the tracker receives whatever the
   * graph binds to LoginTracer.
   */
  private final InjectProvider<LoginTracer> loginTracerProvider;

  public LoginFlowObservabilityTracker_Factory(
      InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<LoginTracer> loginTracerProvider) {
    this.observabilityProvider = observabilityProvider;
    this.loginTracerProvider = loginTracerProvider;
  }

  public static LoginFlowObservabilityTracker_Factory create(
      InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<LoginTracer> loginTracerProvider) {
    return new LoginFlowObservabilityTracker_Factory(observabilityProvider, loginTracerProvider);
  }

  public static LoginFlowObservabilityTracker newInstance(
      ObservabilityProvider observabilityProvider, LoginTracer loginTracer) {
    return new LoginFlowObservabilityTracker(observabilityProvider, loginTracer);
  }

  @Override
  public LoginFlowObservabilityTracker get() {
    // No result is cached: two get() calls give two trackers, each with freshly requested
    // dependencies.
    return newInstance(observabilityProvider.get(), loginTracerProvider.get());
  }
}
