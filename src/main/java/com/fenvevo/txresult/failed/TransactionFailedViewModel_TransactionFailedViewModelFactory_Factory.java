/*
 * Dagger Provider for TransactionFailedViewModelFactory. get asks the wrapped provider for a
 * TxResultApi and passes it to newInstance, which calls the factory constructor, so each get
 * returns a new factory object. create and the public constructor both just wrap the provider.
 */
package com.fenvevo.txresult.failed;

import com.fenvevo.txresult.api.TxResultApi;

import javax.inject.Provider;

public final class TransactionFailedViewModel_TransactionFailedViewModelFactory_Factory implements Provider<TransactionFailedViewModel.TransactionFailedViewModelFactory> {
  private final Provider<TxResultApi> txResultApiProvider;

  public TransactionFailedViewModel_TransactionFailedViewModelFactory_Factory(
      Provider<TxResultApi> txResultApiProvider) {
    this.txResultApiProvider = txResultApiProvider;
  }

  public static TransactionFailedViewModel_TransactionFailedViewModelFactory_Factory create(
      Provider<TxResultApi> txResultApiProvider) {
    return new TransactionFailedViewModel_TransactionFailedViewModelFactory_Factory(txResultApiProvider);
  }

  public static TransactionFailedViewModel.TransactionFailedViewModelFactory newInstance(
      TxResultApi txResultApi) {
    return new TransactionFailedViewModel.TransactionFailedViewModelFactory(txResultApi);
  }

  @Override
  public TransactionFailedViewModel.TransactionFailedViewModelFactory get() {
    // The API is resolved when get runs, not when this provider is built.
    return newInstance(txResultApiProvider.get());
  }
}
