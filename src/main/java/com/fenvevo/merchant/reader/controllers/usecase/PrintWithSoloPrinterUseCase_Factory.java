/*
 * Builds PrintWithSoloPrinterUseCase from a reader core manager and a
 * GetIsSoloPrinterConnectedUseCase, so each print use case holds its own reference to a
 * connected-check use case. Both providers stay unresolved until get().
 */
package com.fenvevo.merchant.reader.controllers.usecase;

import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;

import inject.InjectProvider;

public final class PrintWithSoloPrinterUseCase_Factory implements InjectProvider {
  private final InjectProvider<ReaderCoreManager> readerCoreManagerProvider;

  /**
   * Its get() returns a GetIsSoloPrinterConnectedUseCase, which itself depends on a wake-up use
   * case, so resolving this provider can build a chain of objects.
   */
  private final InjectProvider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider;

  public PrintWithSoloPrinterUseCase_Factory(
      InjectProvider<ReaderCoreManager> readerCoreManagerProvider,
      InjectProvider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider) {
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.getIsSoloPrinterConnectedUseCaseProvider = getIsSoloPrinterConnectedUseCaseProvider;
  }

  public static PrintWithSoloPrinterUseCase_Factory create(
      InjectProvider<ReaderCoreManager> readerCoreManagerProvider,
      InjectProvider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider) {
    return new PrintWithSoloPrinterUseCase_Factory(readerCoreManagerProvider, getIsSoloPrinterConnectedUseCaseProvider);
  }

  public static PrintWithSoloPrinterUseCase newInstance(ReaderCoreManager readerCoreManager,
      GetIsSoloPrinterConnectedUseCase getIsSoloPrinterConnectedUseCase) {
    return new PrintWithSoloPrinterUseCase(readerCoreManager, getIsSoloPrinterConnectedUseCase);
  }

  /**
   * When the second provider is GetIsSoloPrinterConnectedUseCase_Factory, each call here also
   * constructs a new connected check and, through it, a new wake-up use case.
   */
  @Override
  public PrintWithSoloPrinterUseCase get() {
    return newInstance(readerCoreManagerProvider.get(), getIsSoloPrinterConnectedUseCaseProvider.get());
  }
}
