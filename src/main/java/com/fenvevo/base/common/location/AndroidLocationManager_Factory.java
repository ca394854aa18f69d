package com.fenvevo.base.common.location;

import com.fenvevo.base.common.config.ConfigProvider;

import yn.a_2;

/**
 * Builds an AndroidLocationManager from the system LocationManager and config providers.
 */
public final class AndroidLocationManager_Factory implements a_2<AndroidLocationManager> {
  private final a_2<android.location.LocationManager> locationManagerProvider;

  private final a_2<ConfigProvider> configProvider;

  public AndroidLocationManager_Factory(
      a_2<android.location.LocationManager> locationManagerProvider,
      a_2<ConfigProvider> configProvider) {
    this.locationManagerProvider = locationManagerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AndroidLocationManager get() {
    // Both providers are resolved at each get(). Every call builds a new manager, which reads
    // cached locations in its constructor.
    return newInstance(locationManagerProvider.get(), configProvider.get());
  }

  public static AndroidLocationManager_Factory create(
      a_2<android.location.LocationManager> locationManagerProvider,
      a_2<ConfigProvider> configProvider) {
    return new AndroidLocationManager_Factory(locationManagerProvider, configProvider);
  }

  public static AndroidLocationManager newInstance(android.location.LocationManager locationManager,
      ConfigProvider configProvider) {
    return new AndroidLocationManager(locationManager, configProvider);
  }
}
