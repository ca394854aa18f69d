/*
 * Builds GoogleLocationServicesManager objects from four javax.inject providers: the settings
 * client, the fused location client, the platform LocationManager and the health tracker. The
 * constructor and create() only store these providers. Nothing is resolved until get() runs, so
 * dependencies are looked up when a manager is requested, not when the factory is made.
 * newInstance() takes already-resolved values, and get() delegates to it.
 */
package com.fenvevo.base.common.location;

import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;

import javax.inject.Provider;

public final class GoogleLocationServicesManager_Factory implements Provider {
  private final Provider<SettingsClient> settingsClientProvider;

  private final Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<LocationServicesHealthTracker> locationServicesHealthTrackerProvider;

  public GoogleLocationServicesManager_Factory(
      Provider<SettingsClient> settingsClientProvider,
      Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<LocationServicesHealthTracker> locationServicesHealthTrackerProvider) {
    this.settingsClientProvider = settingsClientProvider;
    this.fusedLocationProviderClientProvider = fusedLocationProviderClientProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.locationServicesHealthTrackerProvider = locationServicesHealthTrackerProvider;
  }

  @Override
  public GoogleLocationServicesManager get() {
    // Each call asks every provider for a value and constructs a fresh manager. Nothing is cached
    // here, so whether one manager is reused depends on how the providers or the factory itself
    // are scoped.
    return newInstance(settingsClientProvider.get(), fusedLocationProviderClientProvider.get(), locationManagerProvider.get(), locationServicesHealthTrackerProvider.get());
  }

  public static GoogleLocationServicesManager_Factory create(
      Provider<SettingsClient> settingsClientProvider, Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider, Provider<LocationManager> locationManagerProvider, Provider<LocationServicesHealthTracker> locationServicesHealthTrackerProvider) {
    return new GoogleLocationServicesManager_Factory(settingsClientProvider, fusedLocationProviderClientProvider, locationManagerProvider, locationServicesHealthTrackerProvider);
  }

  /**
   * The argument order mirrors the manager's constructor, and get() resolves the providers in that
   * same order.
   */
  public static GoogleLocationServicesManager newInstance(SettingsClient settingsClient,
      FusedLocationProviderClient fusedLocationProviderClient, LocationManager locationManager,
      LocationServicesHealthTracker locationServicesHealthTracker) {
    return new GoogleLocationServicesManager(settingsClient, fusedLocationProviderClient, locationManager, locationServicesHealthTracker);
  }
}
