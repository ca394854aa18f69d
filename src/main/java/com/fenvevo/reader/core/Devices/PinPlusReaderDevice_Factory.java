/*
 * Builds PinPlusReaderDevice objects from a CardReaderManager, a CardReaderDevice.DeviceId,
 * ReaderParameters and a RemoteConfig. get resolves one value from each stored provider and passes
 * them to newInstance, which calls the device constructor. create is a static route to the same
 * public constructor.
 */
package com.fenvevo.reader.core.Devices;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;

import javax.inject.Provider;

public final class PinPlusReaderDevice_Factory implements Provider<PinPlusReaderDevice> {
  /**
   * Resolved again on every get, so whether two devices share one manager depends on what this
   * provider returns.
   */
  private final Provider<CardReaderManager> managerProvider;

  private final Provider<CardReaderDevice.DeviceId> deviceIdProvider;

  private final Provider<ReaderParameters> readerParametersProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public PinPlusReaderDevice_Factory(
      Provider<CardReaderManager> managerProvider,
      Provider<CardReaderDevice.DeviceId> deviceIdProvider,
      Provider<ReaderParameters> readerParametersProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.managerProvider = managerProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.readerParametersProvider = readerParametersProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static PinPlusReaderDevice_Factory create(
      Provider<CardReaderManager> managerProvider,
      Provider<CardReaderDevice.DeviceId> deviceIdProvider,
      Provider<ReaderParameters> readerParametersProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new PinPlusReaderDevice_Factory(
        managerProvider, deviceIdProvider, readerParametersProvider, remoteConfigProvider);
  }

  public static PinPlusReaderDevice newInstance(
      CardReaderManager manager,
      CardReaderDevice.DeviceId deviceId,
      ReaderParameters readerParameters,
      RemoteConfig remoteConfig) {
    return new PinPlusReaderDevice(manager, deviceId, readerParameters, remoteConfig);
  }

  @Override
  public PinPlusReaderDevice get() {
    // Each of the four arguments has a different type, so passing them out of constructor order
    // fails to compile instead of silently mixing values.
    return newInstance(
        managerProvider.get(),
        deviceIdProvider.get(),
        readerParametersProvider.get(),
        remoteConfigProvider.get());
  }
}
