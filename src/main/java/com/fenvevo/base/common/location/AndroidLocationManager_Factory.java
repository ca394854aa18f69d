/*
 * Supplies AndroidLocationManager instances from the platform LocationManager and a
 * ConfigProvider, each held as a provider. get() resolves both and calls newInstance(), which runs
 * the constructor. That constructor immediately queries last-known fixes, so each get() touches
 * the location service.
 */
package com.fenvevo.base.common.location;

import com.fenvevo.base.common.config.ConfigProvider;

import javax.inject.Provider;

public final class AndroidLocationManager_Factory implements Provider<AndroidLocationManager> {
  private final Provider<android.location.LocationManager> locationManagerProvider;

  private final Provider<ConfigProvider> configProvider;

  public AndroidLocationManager_Factory(
      Provider<android.location.LocationManager> locationManagerProvider,
      Provider<ConfigProvider> configProvider) {
    this.locationManagerProvider = locationManagerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AndroidLocationManager get() {
    return newInstance(locationManagerProvider.get(), configProvider.get());
  }

  public static AndroidLocationManager_Factory create(
      Provider<android.location.LocationManager> locationManagerProvider,
      Provider<ConfigProvider> configProvider) {
    return new AndroidLocationManager_Factory(locationManagerProvider, configProvider);
  }

  /**
   * This path builds the manager directly from already-resolved values, skipping the providers.
   */
  public static AndroidLocationManager newInstance(android.location.LocationManager locationManager,
      ConfigProvider configProvider) {
    return new AndroidLocationManager(locationManager, configProvider);
  }
}
