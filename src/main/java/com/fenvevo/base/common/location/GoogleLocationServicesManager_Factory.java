package com.fenvevo.base.common.location;

import android.location.LocationManager;

import j5.b_2;
import j5.h_2;

import javax.inject.Provider;

/**
 * Builds a GoogleLocationServicesManager from four held sources. Every get() call makes a new
 * manager; none is cached.
 */
public final class GoogleLocationServicesManager_Factory implements Provider {
  private final Provider<h_2> settingsClientProvider;

  private final Provider<b_2> fusedLocationProviderClientProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<LocationServicesHealthTracker> locationServicesHealthTrackerProvider;

  public GoogleLocationServicesManager_Factory(
      Provider<h_2> settingsClientProvider,
      Provider<b_2> fusedLocationProviderClientProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<LocationServicesHealthTracker> locationServicesHealthTrackerProvider) {
    this.settingsClientProvider = settingsClientProvider;
    this.fusedLocationProviderClientProvider = fusedLocationProviderClientProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.locationServicesHealthTrackerProvider = locationServicesHealthTrackerProvider;
  }

  @Override
  public GoogleLocationServicesManager get() {
    // All four dependencies are fetched at call time, in constructor order, and passed straight
    // through.
    return newInstance(settingsClientProvider.get(), fusedLocationProviderClientProvider.get(), locationManagerProvider.get(), locationServicesHealthTrackerProvider.get());
  }

  public static GoogleLocationServicesManager_Factory create(
      Provider<h_2> settingsClientProvider, Provider<b_2> fusedLocationProviderClientProvider, Provider<LocationManager> locationManagerProvider, Provider<LocationServicesHealthTracker> locationServicesHealthTrackerProvider) {
    return new GoogleLocationServicesManager_Factory(settingsClientProvider, fusedLocationProviderClientProvider, locationManagerProvider, locationServicesHealthTrackerProvider);
  }

  /**
   * Static path for callers that already hold the dependencies. It bypasses the held sources
   * entirely.
   */
  public static GoogleLocationServicesManager newInstance(h_2 settingsClient,
      b_2 fusedLocationProviderClient, LocationManager locationManager,
      LocationServicesHealthTracker locationServicesHealthTracker) {
    return new GoogleLocationServicesManager(settingsClient, fusedLocationProviderClient, locationManager, locationServicesHealthTracker);
  }
}
