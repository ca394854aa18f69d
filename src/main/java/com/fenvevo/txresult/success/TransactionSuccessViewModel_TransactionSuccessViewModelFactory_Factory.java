/*
 * Dagger Provider for TransactionSuccessViewModelFactory. It holds four providers: the result API,
 * the printing setup use case, the receipt printing use case and the failure reason mapper. Each
 * get resolves all four and passes them in that fixed order through newInstance to the factory
 * constructor, so every call yields a new factory. create and the public constructor are
 * equivalent ways to build this provider; newInstance serves callers that already hold the four
 * objects.
 */
package com.fenvevo.txresult.success;

import com.fenvevo.print.contract.helper.FailureReasonStringMapper;
import com.fenvevo.txresult.api.TxResultApi;
import com.fenvevo.txresult.usecase.PrintReceiptUseCase;
import com.fenvevo.txresult.usecase.SetupPrintingUseCase;

import javax.inject.Provider;

public final class TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory implements Provider<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> {
  private final Provider<TxResultApi> txResultApiProvider;

  /**
   * SetupPrintingUseCase also takes a PrintReceiptUseCase of its own. When both providers create
   * fresh objects, this factory and its setup use case end up holding different
   * PrintReceiptUseCase instances.
   */
  private final Provider<SetupPrintingUseCase> setupPrintingUseCaseProvider;

  private final Provider<PrintReceiptUseCase> printReceiptUseCaseProvider;

  private final Provider<FailureReasonStringMapper> failureReasonStringMapperProvider;

  /**
   * The parameter order here matches create, newInstance and the factory constructor. Every
   * provider has a distinct type, so mixing two of them up fails to compile instead of wiring the
   * wrong dependency.
   */
  public TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory(
      Provider<TxResultApi> txResultApiProvider,
      Provider<SetupPrintingUseCase> setupPrintingUseCaseProvider,
      Provider<PrintReceiptUseCase> printReceiptUseCaseProvider,
      Provider<FailureReasonStringMapper> failureReasonStringMapperProvider) {
    this.txResultApiProvider = txResultApiProvider;
    this.setupPrintingUseCaseProvider = setupPrintingUseCaseProvider;
    this.printReceiptUseCaseProvider = printReceiptUseCaseProvider;
    this.failureReasonStringMapperProvider = failureReasonStringMapperProvider;
  }

  public static TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory create(
      Provider<TxResultApi> txResultApiProvider,
      Provider<SetupPrintingUseCase> setupPrintingUseCaseProvider,
      Provider<PrintReceiptUseCase> printReceiptUseCaseProvider,
      Provider<FailureReasonStringMapper> failureReasonStringMapperProvider) {
    return new TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory(txResultApiProvider, setupPrintingUseCaseProvider, printReceiptUseCaseProvider, failureReasonStringMapperProvider);
  }

  public static TransactionSuccessViewModel.TransactionSuccessViewModelFactory newInstance(
      TxResultApi txResultApi, SetupPrintingUseCase setupPrintingUseCase,
      PrintReceiptUseCase printReceiptUseCase,
      FailureReasonStringMapper failureReasonStringMapper) {
    return new TransactionSuccessViewModel.TransactionSuccessViewModelFactory(txResultApi, setupPrintingUseCase, printReceiptUseCase, failureReasonStringMapper);
  }

  @Override
  public TransactionSuccessViewModel.TransactionSuccessViewModelFactory get() {
    // Java evaluates arguments left to right, so the API is fetched first and the mapper last.
    // Each one is fetched again on every call, with nothing cached here.
    return newInstance(txResultApiProvider.get(), setupPrintingUseCaseProvider.get(), printReceiptUseCaseProvider.get(), failureReasonStringMapperProvider.get());
  }
}
