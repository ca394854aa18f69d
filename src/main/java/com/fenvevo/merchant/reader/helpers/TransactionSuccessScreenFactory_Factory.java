/*
 * Supplies TransactionSuccessScreenFactory objects whose only dependency is TxResultApi. get()
 * asks the provider for the API and passes it to newInstance(), which constructs a new screen
 * factory on every call.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.txresult.api.TxResultApi;

import inject.InjectProvider;

public final class TransactionSuccessScreenFactory_Factory implements InjectProvider<TransactionSuccessScreenFactory> {
  private final InjectProvider<TxResultApi> txResultApiProvider;

  public TransactionSuccessScreenFactory_Factory(InjectProvider<TxResultApi> txResultApiProvider) {
    this.txResultApiProvider = txResultApiProvider;
  }

  public static TransactionSuccessScreenFactory_Factory create(
      InjectProvider<TxResultApi> txResultApiProvider) {
    return new TransactionSuccessScreenFactory_Factory(txResultApiProvider);
  }

  /**
   * Usable without the provider when a TxResultApi is already at hand.
   */
  public static TransactionSuccessScreenFactory newInstance(TxResultApi txResultApi) {
    return new TransactionSuccessScreenFactory(txResultApi);
  }

  @Override
  public TransactionSuccessScreenFactory get() {
    return newInstance(txResultApiProvider.get());
  }
}
