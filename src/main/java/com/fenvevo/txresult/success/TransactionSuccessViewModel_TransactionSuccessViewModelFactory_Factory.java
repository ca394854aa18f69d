package com.fenvevo.txresult.success;

import com.fenvevo.print.contract.helper.FailureReasonStringMapper;
import com.fenvevo.txresult.api.TxResultApi;
import com.fenvevo.txresult.usecase.PrintReceiptUseCase;
import com.fenvevo.txresult.usecase.SetupPrintingUseCase;

import yn.a_2;

/**
 * Supplies TransactionSuccessViewModelFactory from four dependencies: the transaction result API,
 * the setup and print use cases, and the failure reason mapper.
 */
public final class TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory implements a_2<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> {
  private final a_2<TxResultApi> txResultApiProvider;

  private final a_2<SetupPrintingUseCase> setupPrintingUseCaseProvider;

  private final a_2<PrintReceiptUseCase> printReceiptUseCaseProvider;

  private final a_2<FailureReasonStringMapper> failureReasonStringMapperProvider;

  public TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory(
      a_2<TxResultApi> txResultApiProvider,
      a_2<SetupPrintingUseCase> setupPrintingUseCaseProvider,
      a_2<PrintReceiptUseCase> printReceiptUseCaseProvider,
      a_2<FailureReasonStringMapper> failureReasonStringMapperProvider) {
    this.txResultApiProvider = txResultApiProvider;
    this.setupPrintingUseCaseProvider = setupPrintingUseCaseProvider;
    this.printReceiptUseCaseProvider = printReceiptUseCaseProvider;
    this.failureReasonStringMapperProvider = failureReasonStringMapperProvider;
  }

  public static TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory create(
      a_2<TxResultApi> txResultApiProvider,
      a_2<SetupPrintingUseCase> setupPrintingUseCaseProvider,
      a_2<PrintReceiptUseCase> printReceiptUseCaseProvider,
      a_2<FailureReasonStringMapper> failureReasonStringMapperProvider) {
    return new TransactionSuccessViewModel_TransactionSuccessViewModelFactory_Factory(txResultApiProvider, setupPrintingUseCaseProvider, printReceiptUseCaseProvider, failureReasonStringMapperProvider);
  }

  /**
   * Parameter order mirrors the TransactionSuccessViewModelFactory constructor; if that
   * constructor changes, this call and get() must change with it.
   */
  public static TransactionSuccessViewModel.TransactionSuccessViewModelFactory newInstance(
      TxResultApi txResultApi, SetupPrintingUseCase setupPrintingUseCase,
      PrintReceiptUseCase printReceiptUseCase,
      FailureReasonStringMapper failureReasonStringMapper) {
    return new TransactionSuccessViewModel.TransactionSuccessViewModelFactory(txResultApi, setupPrintingUseCase, printReceiptUseCase, failureReasonStringMapper);
  }

  @Override
  public TransactionSuccessViewModel.TransactionSuccessViewModelFactory get() {
    // All four dependencies are fetched on every get(), left to right as Java evaluates arguments,
    // and a new factory is built each time.
    return newInstance(txResultApiProvider.get(), setupPrintingUseCaseProvider.get(), printReceiptUseCaseProvider.get(), failureReasonStringMapperProvider.get());
  }
}
