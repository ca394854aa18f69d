package com.fenvevo.txresult.usecase;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;

import yn.a_2;

/**
 * SetupPrintingUseCase needs a PrintReceiptUseCase; it gets one from printReceiptUseCaseProvider,
 * alongside the printer API and dispatchers.
 */
public final class SetupPrintingUseCase_Factory implements a_2<SetupPrintingUseCase> {
  private final a_2<ReceiptPrintingHelperApi> printerApiProvider;

  private final a_2<PrintReceiptUseCase> printReceiptUseCaseProvider;

  private final a_2<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  public SetupPrintingUseCase_Factory(a_2<ReceiptPrintingHelperApi> printerApiProvider,
      a_2<PrintReceiptUseCase> printReceiptUseCaseProvider,
      a_2<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    this.printerApiProvider = printerApiProvider;
    this.printReceiptUseCaseProvider = printReceiptUseCaseProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
  }

  public static SetupPrintingUseCase_Factory create(
      a_2<ReceiptPrintingHelperApi> printerApiProvider,
      a_2<PrintReceiptUseCase> printReceiptUseCaseProvider,
      a_2<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new SetupPrintingUseCase_Factory(printerApiProvider, printReceiptUseCaseProvider, coroutinesDispatcherProvider);
  }

  public static SetupPrintingUseCase newInstance(ReceiptPrintingHelperApi printerApi,
      PrintReceiptUseCase printReceiptUseCase,
      CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new SetupPrintingUseCase(printerApi, printReceiptUseCase, coroutinesDispatcherProvider);
  }

  @Override
  public SetupPrintingUseCase get() {
    // Every get() asks printReceiptUseCaseProvider for a PrintReceiptUseCase and builds a new
    // SetupPrintingUseCase around it.
    return newInstance(printerApiProvider.get(), printReceiptUseCaseProvider.get(), coroutinesDispatcherProvider.get());
  }
}
