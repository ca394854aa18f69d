/*
 * Supplies AppAuthObservabilityLoggingContract instances built around an ObservabilityProvider
 * obtained from the stored provider on each get().
 */
package com.fenvevo.merchant.reader.identitylib.observability;

import com.fenvevo.observabilitylib.ObservabilityProvider;

import inject.InjectProvider;

public final class AppAuthObservabilityLoggingContract_Factory implements InjectProvider<AppAuthObservabilityLoggingContract> {
  /**
   * Here observabilityProvider is an InjectProvider wrapping an ObservabilityProvider. In
   * newInstance the same name refers to the resolved ObservabilityProvider itself.
   */
  private final InjectProvider<ObservabilityProvider> observabilityProvider;

  public AppAuthObservabilityLoggingContract_Factory(
      InjectProvider<ObservabilityProvider> observabilityProvider) {
    this.observabilityProvider = observabilityProvider;
  }

  public static AppAuthObservabilityLoggingContract_Factory create(
      InjectProvider<ObservabilityProvider> observabilityProvider) {
    return new AppAuthObservabilityLoggingContract_Factory(observabilityProvider);
  }

  public static AppAuthObservabilityLoggingContract newInstance(
      ObservabilityProvider observabilityProvider) {
    return new AppAuthObservabilityLoggingContract(observabilityProvider);
  }

  @Override
  public AppAuthObservabilityLoggingContract get() {
    // Each call gives a new contract object; this factory caches nothing.
    return newInstance(observabilityProvider.get());
  }
}
