/*
 * Supplies TransactionStatusScreenMigrationHelper objects from three inputs: the transaction
 * result API, the transaction status screen feature flag and the transaction success screen
 * factory. The latter two have their own factories in this package,
 * TransactionStatusScreenFeatureFlag_Factory and TransactionSuccessScreenFactory_Factory. Each
 * get() resolves all three providers and calls newInstance(), which constructs a new helper.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.txresult.api.TxResultApi;

import inject.InjectProvider;

public final class TransactionStatusScreenMigrationHelper_Factory implements InjectProvider<TransactionStatusScreenMigrationHelper> {
  private final InjectProvider<TxResultApi> txResultApiProvider;

  private final InjectProvider<TransactionStatusScreenFeatureFlag> transactionStatusScreenFeatureFlagProvider;

  /**
   * TransactionSuccessScreenFactory also takes a TxResultApi, so the helper and its screen factory
   * each receive one from their own providers; whether that is the same object depends on those
   * providers.
   */
  private final InjectProvider<TransactionSuccessScreenFactory> transactionSuccessScreenFactoryProvider;

  public TransactionStatusScreenMigrationHelper_Factory(
      InjectProvider<TxResultApi> txResultApiProvider,
      InjectProvider<TransactionStatusScreenFeatureFlag> transactionStatusScreenFeatureFlagProvider,
      InjectProvider<TransactionSuccessScreenFactory> transactionSuccessScreenFactoryProvider) {
    this.txResultApiProvider = txResultApiProvider;
    this.transactionStatusScreenFeatureFlagProvider = transactionStatusScreenFeatureFlagProvider;
    this.transactionSuccessScreenFactoryProvider = transactionSuccessScreenFactoryProvider;
  }

  public static TransactionStatusScreenMigrationHelper_Factory create(
      InjectProvider<TxResultApi> txResultApiProvider,
      InjectProvider<TransactionStatusScreenFeatureFlag> transactionStatusScreenFeatureFlagProvider,
      InjectProvider<TransactionSuccessScreenFactory> transactionSuccessScreenFactoryProvider) {
    return new TransactionStatusScreenMigrationHelper_Factory(txResultApiProvider, transactionStatusScreenFeatureFlagProvider, transactionSuccessScreenFactoryProvider);
  }

  public static TransactionStatusScreenMigrationHelper newInstance(TxResultApi txResultApi,
      TransactionStatusScreenFeatureFlag transactionStatusScreenFeatureFlag,
      TransactionSuccessScreenFactory transactionSuccessScreenFactory) {
    return new TransactionStatusScreenMigrationHelper(txResultApi, transactionStatusScreenFeatureFlag, transactionSuccessScreenFactory);
  }

  @Override
  public TransactionStatusScreenMigrationHelper get() {
    // Nothing is cached: each call re-queries the feature flag provider as well.
    return newInstance(txResultApiProvider.get(), transactionStatusScreenFeatureFlagProvider.get(), transactionSuccessScreenFactoryProvider.get());
  }
}
