/*
 * Creates LocationServicesHealthTracker instances from an Analytics provider. get() resolves that
 * provider and builds a new tracker on every call, so the tracker's singleton scope depends on how
 * this factory is wrapped, not on the factory itself.
 */
package com.fenvevo.base.common.location;

import com.fenvevo.analyticskit.Analytics;

import javax.inject.Provider;

public final class LocationServicesHealthTracker_Factory implements Provider {
  private final Provider<Analytics> analyticsProvider;

  public LocationServicesHealthTracker_Factory(Provider<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public LocationServicesHealthTracker get() {
    return newInstance(analyticsProvider.get());
  }

  public static LocationServicesHealthTracker_Factory create(
      Provider<Analytics> analyticsProvider) {
    return new LocationServicesHealthTracker_Factory(analyticsProvider);
  }

  public static LocationServicesHealthTracker newInstance(Analytics analyticsTracker) {
    return new LocationServicesHealthTracker(analyticsTracker);
  }
}
