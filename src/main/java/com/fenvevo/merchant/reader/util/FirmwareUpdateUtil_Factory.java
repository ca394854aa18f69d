package com.fenvevo.merchant.reader.util;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;

import yn.a_2;

/**
 * Holds only the two a_2 sources, so neither dependency is fetched until get() runs.
 */
public final class FirmwareUpdateUtil_Factory implements a_2 {
  private final a_2<CardReaderHelper> cardReaderHelperProvider;

  private final a_2<RemoteConfig> remoteConfigProvider;

  public FirmwareUpdateUtil_Factory(a_2<CardReaderHelper> cardReaderHelperProvider,
      a_2<RemoteConfig> remoteConfigProvider) {
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static FirmwareUpdateUtil_Factory create(
      a_2<CardReaderHelper> cardReaderHelperProvider,
      a_2<RemoteConfig> remoteConfigProvider) {
    return new FirmwareUpdateUtil_Factory(cardReaderHelperProvider, remoteConfigProvider);
  }

  public static FirmwareUpdateUtil newInstance(CardReaderHelper cardReaderHelper,
      RemoteConfig remoteConfig) {
    return new FirmwareUpdateUtil(cardReaderHelper, remoteConfig);
  }

  @Override
  public FirmwareUpdateUtil get() {
    // Each call reads both sources again and builds a new FirmwareUpdateUtil. Whether instances
    // share a CardReaderHelper or RemoteConfig depends on what the sources return.
    return newInstance(cardReaderHelperProvider.get(), remoteConfigProvider.get());
  }
}
