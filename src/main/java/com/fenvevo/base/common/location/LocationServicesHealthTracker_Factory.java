package com.fenvevo.base.common.location;

import com.fenvevo.analyticskit.Analytics;

import yn.a_2;

/**
 * Each get() call constructs a new tracker. This factory keeps no instance of its own.
 */
public final class LocationServicesHealthTracker_Factory implements a_2 {
  private final a_2<Analytics> analyticsProvider;

  public LocationServicesHealthTracker_Factory(a_2<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public LocationServicesHealthTracker get() {
    return newInstance(analyticsProvider.get());
  }

  public static LocationServicesHealthTracker_Factory create(
      a_2<Analytics> analyticsProvider) {
    return new LocationServicesHealthTracker_Factory(analyticsProvider);
  }

  /**
   * Passes the analytics dependency through unchanged.
   */
  public static LocationServicesHealthTracker newInstance(Analytics analyticsTracker) {
    return new LocationServicesHealthTracker(analyticsTracker);
  }
}
