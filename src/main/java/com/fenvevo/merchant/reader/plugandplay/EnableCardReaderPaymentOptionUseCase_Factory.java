/*
 * Builds EnableCardReaderPaymentOptionUseCase objects from a ReaderConfigurationModel and an
 * rpcReaderManager, each held as an InjectProvider. The providers are stored at construction and
 * resolved only in get. get takes the configuration model first, then the manager, and hands both
 * to newInstance, which calls the use case constructor directly.
 */
package com.fenvevo.merchant.reader.plugandplay;

import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.rpcReaderManager;

import inject.InjectProvider;

public final class EnableCardReaderPaymentOptionUseCase_Factory implements InjectProvider<EnableCardReaderPaymentOptionUseCase> {
  private final InjectProvider<ReaderConfigurationModel> readerConfigurationModelProvider;

  private final InjectProvider<rpcReaderManager> rpcReaderManagerProvider;

  public EnableCardReaderPaymentOptionUseCase_Factory(
      InjectProvider<ReaderConfigurationModel> readerConfigurationModelProvider,
      InjectProvider<rpcReaderManager> rpcReaderManagerProvider) {
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
    this.rpcReaderManagerProvider = rpcReaderManagerProvider;
  }

  @Override
  public EnableCardReaderPaymentOptionUseCase get() {
    // A new use case is built on every call. Whether the model and manager are shared between
    // calls depends on their providers.
    return newInstance(readerConfigurationModelProvider.get(), rpcReaderManagerProvider.get());
  }

  public static EnableCardReaderPaymentOptionUseCase_Factory create(
      InjectProvider<ReaderConfigurationModel> readerConfigurationModelProvider,
      InjectProvider<rpcReaderManager> rpcReaderManagerProvider) {
    return new EnableCardReaderPaymentOptionUseCase_Factory(readerConfigurationModelProvider, rpcReaderManagerProvider);
  }

  public static EnableCardReaderPaymentOptionUseCase newInstance(
      ReaderConfigurationModel readerConfigurationModel, rpcReaderManager rpcReaderManager) {
    return new EnableCardReaderPaymentOptionUseCase(readerConfigurationModel, rpcReaderManager);
  }
}
