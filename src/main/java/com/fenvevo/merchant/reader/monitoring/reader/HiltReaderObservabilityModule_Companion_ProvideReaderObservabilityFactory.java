/*
 * Supplies the ObservabilityProvider returned by
 * HiltReaderObservabilityModule.Companion.provideReaderObservability as an InjectProvider. The
 * factory keeps no state, so create always returns the single instance kept in InstanceHolder.
 * Each get asks the module again, and checkNotNullFromProvides turns a null result into an error
 * instead of passing it into the graph.
 */
package com.fenvevo.merchant.reader.monitoring.reader;

import com.fenvevo.observabilitylib.ObservabilityProvider;

import dagger.internal.Preconditions;

import inject.InjectProvider;

public final class HiltReaderObservabilityModule_Companion_ProvideReaderObservabilityFactory implements InjectProvider<ObservabilityProvider> {
  @Override
  public ObservabilityProvider get() {
    return provideReaderObservability();
  }

  public static HiltReaderObservabilityModule_Companion_ProvideReaderObservabilityFactory create() {
    return InstanceHolder.getInstance();
  }

  public static ObservabilityProvider provideReaderObservability() {
    return Preconditions.checkNotNullFromProvides(HiltReaderObservabilityModule.Companion.provideReaderObservability());
  }

  /**
   * INSTANCE is built lazily, the first time getInstance loads this holder class.
   */
  public static final class InstanceHolder {
    private static final HiltReaderObservabilityModule_Companion_ProvideReaderObservabilityFactory INSTANCE = new HiltReaderObservabilityModule_Companion_ProvideReaderObservabilityFactory();

    private InstanceHolder() {
    }

    static HiltReaderObservabilityModule_Companion_ProvideReaderObservabilityFactory getInstance() {
      return INSTANCE;
    }
  }
}
