package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;

import yn.a_2;

/**
 * Keeps the source rather than the model, so the configuration is read at each get() and not when
 * the factory is built.
 */
public final class ReaderOSUtils_Factory implements a_2 {
  private final a_2<ReaderConfigurationModel> readerConfigurationModelProvider;

  public ReaderOSUtils_Factory(
      a_2<ReaderConfigurationModel> readerConfigurationModelProvider) {
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
  }

  public static ReaderOSUtils_Factory create(
      a_2<ReaderConfigurationModel> readerConfigurationModelProvider) {
    return new ReaderOSUtils_Factory(readerConfigurationModelProvider);
  }

  public static ReaderOSUtils newInstance(ReaderConfigurationModel readerConfigurationModel) {
    return new ReaderOSUtils(readerConfigurationModel);
  }

  @Override
  public ReaderOSUtils get() {
    // Every call yields a new ReaderOSUtils.
    return newInstance(readerConfigurationModelProvider.get());
  }
}
