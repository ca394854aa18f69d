/*
 * Supplies TransactionStatusScreenFeatureFlag objects, which take the largest set of inputs in
 * this package: remote config, feature utilities, a Gson instance, user details and config. The
 * five providers are stored at construction. Each get() resolves every one and forwards the values
 * through newInstance() to the flag constructor, yielding a new flag per call.
 */
package com.fenvevo.merchant.reader.helpers;

import com.google.gson.Gson;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.config.UserDetailsProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;

import inject.InjectProvider;

public final class TransactionStatusScreenFeatureFlag_Factory implements InjectProvider<TransactionStatusScreenFeatureFlag> {
  private final InjectProvider<RemoteConfig> remoteConfigProvider;

  private final InjectProvider<FeatureUtils> featureUtilsProvider;

  /**
   * The Gson instance comes from the graph rather than being created here, so the flag uses
   * whatever Gson configuration the provider supplies.
   */
  private final InjectProvider<Gson> gsonProvider;

  private final InjectProvider<UserDetailsProvider> userDetailsProvider;

  private final InjectProvider<ConfigProvider> configProvider;

  public TransactionStatusScreenFeatureFlag_Factory(
      InjectProvider<RemoteConfig> remoteConfigProvider,
      InjectProvider<FeatureUtils> featureUtilsProvider, InjectProvider<Gson> gsonProvider,
      InjectProvider<UserDetailsProvider> userDetailsProvider, InjectProvider<ConfigProvider> configProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.featureUtilsProvider = featureUtilsProvider;
    this.gsonProvider = gsonProvider;
    this.userDetailsProvider = userDetailsProvider;
    this.configProvider = configProvider;
  }

  public static TransactionStatusScreenFeatureFlag_Factory create(
      InjectProvider<RemoteConfig> remoteConfigProvider,
      InjectProvider<FeatureUtils> featureUtilsProvider, InjectProvider<Gson> gsonProvider,
      InjectProvider<UserDetailsProvider> userDetailsProvider, InjectProvider<ConfigProvider> configProvider) {
    return new TransactionStatusScreenFeatureFlag_Factory(remoteConfigProvider, featureUtilsProvider, gsonProvider, userDetailsProvider, configProvider);
  }

  /**
   * Parameter order is remote config, feature utils, Gson, user details, then config; all five
   * parameter types differ, so a reordered call fails to compile instead of silently mixing
   * values.
   */
  public static TransactionStatusScreenFeatureFlag newInstance(RemoteConfig remoteConfig,
      FeatureUtils featureUtils, Gson gson, UserDetailsProvider userDetailsProvider,
      ConfigProvider configProvider1) {
    return new TransactionStatusScreenFeatureFlag(remoteConfig, featureUtils, gson, userDetailsProvider, configProvider1);
  }

  @Override
  public TransactionStatusScreenFeatureFlag get() {
    return newInstance(remoteConfigProvider.get(), featureUtilsProvider.get(), gsonProvider.get(), userDetailsProvider.get(), configProvider.get());
  }
}
