/*
 * Builds ReaderOSUtils objects from a single ReaderConfigurationModel Provider. get() fetches one
 * model and passes it to newInstance, which calls the ReaderOSUtils constructor, so every call
 * yields a new object.
 */
package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;

import javax.inject.Provider;

public final class ReaderOSUtils_Factory implements Provider {
  private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

  public ReaderOSUtils_Factory(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider) {
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
  }

  public static ReaderOSUtils_Factory create(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider) {
    return new ReaderOSUtils_Factory(readerConfigurationModelProvider);
  }

  public static ReaderOSUtils newInstance(ReaderConfigurationModel readerConfigurationModel) {
    return new ReaderOSUtils(readerConfigurationModel);
  }

  @Override
  public ReaderOSUtils get() {
    // The model is looked up at call time, not when the factory is built.
    return newInstance(readerConfigurationModelProvider.get());
  }
}
