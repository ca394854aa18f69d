/*
 * Supplies MergedCheckoutFeatureFlag objects. Three providers (card reader helper, remote config
 * and config) are stored at construction. Each get() pulls one value from each and passes them
 * through newInstance() to the flag's constructor. Nothing is cached, so repeated get() calls
 * produce separate flag objects.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;

import inject.InjectProvider;

public final class MergedCheckoutFeatureFlag_Factory implements InjectProvider<MergedCheckoutFeatureFlag> {
  private final InjectProvider<CardReaderHelper> cardReaderHelperProvider;

  private final InjectProvider<RemoteConfig> remoteConfigProvider;

  private final InjectProvider<ConfigProvider> configProvider;

  public MergedCheckoutFeatureFlag_Factory(
      InjectProvider<CardReaderHelper> cardReaderHelperProvider,
      InjectProvider<RemoteConfig> remoteConfigProvider, InjectProvider<ConfigProvider> configProvider) {
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.configProvider = configProvider;
  }

  public static MergedCheckoutFeatureFlag_Factory create(
      InjectProvider<CardReaderHelper> cardReaderHelperProvider,
      InjectProvider<RemoteConfig> remoteConfigProvider, InjectProvider<ConfigProvider> configProvider) {
    return new MergedCheckoutFeatureFlag_Factory(cardReaderHelperProvider, remoteConfigProvider, configProvider);
  }

  /**
   * Static entry point for building the flag from concrete values without any providers; because
   * all three parameter types differ, passing them in the wrong order fails to compile.
   */
  public static MergedCheckoutFeatureFlag newInstance(CardReaderHelper cardReaderHelper,
      RemoteConfig remoteConfig, ConfigProvider configProvider1) {
    return new MergedCheckoutFeatureFlag(cardReaderHelper, remoteConfig, configProvider1);
  }

  @Override
  public MergedCheckoutFeatureFlag get() {
    return newInstance(cardReaderHelperProvider.get(), remoteConfigProvider.get(), configProvider.get());
  }
}
