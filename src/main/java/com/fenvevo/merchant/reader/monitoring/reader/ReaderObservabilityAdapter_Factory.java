/*
 * Builds ReaderObservabilityAdapter objects from an ObservabilityProvider and a
 * ReaderPreferencesManager, each held as an InjectProvider. Construction and create only store the
 * two providers. get resolves them, observability first, and forwards both to newInstance, which
 * calls the adapter constructor.
 */
package com.fenvevo.merchant.reader.monitoring.reader;

import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.observabilitylib.ObservabilityProvider;

import inject.InjectProvider;

public final class ReaderObservabilityAdapter_Factory implements InjectProvider<ReaderObservabilityAdapter> {
  private final InjectProvider<ObservabilityProvider> observabilityProvider;

  private final InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  public ReaderObservabilityAdapter_Factory(InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    this.observabilityProvider = observabilityProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
  }

  @Override
  public ReaderObservabilityAdapter get() {
    // Every call makes a new adapter and asks both providers again. Any sharing depends on the
    // providers, not on this factory.
    return newInstance(observabilityProvider.get(), readerPreferencesManagerProvider.get());
  }

  public static ReaderObservabilityAdapter_Factory create(
      InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    return new ReaderObservabilityAdapter_Factory(observabilityProvider, readerPreferencesManagerProvider);
  }

  public static ReaderObservabilityAdapter newInstance(ObservabilityProvider observabilityProvider,
      ReaderPreferencesManager readerPreferencesManager) {
    return new ReaderObservabilityAdapter(observabilityProvider, readerPreferencesManager);
  }
}
