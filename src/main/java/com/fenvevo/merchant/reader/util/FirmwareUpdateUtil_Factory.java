/*
 * Builds FirmwareUpdateUtil objects for dependency injection. create wraps a CardReaderHelper
 * Provider and a RemoteConfig Provider in a factory, and each get() call pulls one value from each
 * and passes both to newInstance, which runs the constructor. Each get() returns a new
 * FirmwareUpdateUtil, and the two arguments are fetched in that order.
 */
package com.fenvevo.merchant.reader.util;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;

import javax.inject.Provider;

/**
 * Holds only the two Provider sources, so neither dependency is fetched until get() runs.
 */
public final class FirmwareUpdateUtil_Factory implements Provider {
  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public FirmwareUpdateUtil_Factory(Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static FirmwareUpdateUtil_Factory create(
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new FirmwareUpdateUtil_Factory(cardReaderHelperProvider, remoteConfigProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the object without any Provider;
   * get() routes through here too.
   */
  public static FirmwareUpdateUtil newInstance(CardReaderHelper cardReaderHelper,
      RemoteConfig remoteConfig) {
    return new FirmwareUpdateUtil(cardReaderHelper, remoteConfig);
  }

  @Override
  public FirmwareUpdateUtil get() {
    return newInstance(cardReaderHelperProvider.get(), remoteConfigProvider.get());
  }
}
