package com.fenvevo.merchant.reader.di.hilt;

import android.content.Context;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.location.LocationServicesHealthTracker;

import en.b_2;

import yn.a_2;

/**
 * Builds a LocationManager from context, health tracker and config sources. It keeps no result, so
 * each get() resolves all three again.
 */
public final class HiltReaderDependenciesSingletonModule_Companion_ProvideLocationManagerFactory implements a_2<LocationManager> {
  private final a_2<Context> contextProvider;

  private final a_2<LocationServicesHealthTracker> locationServicesHealthTrackerProvider;

  /**
   * Despite its name, this field is a source of ConfigProvider values, not a ConfigProvider
   * itself; get() reads one from it on every call.
   */
  private final a_2<ConfigProvider> configProvider;

  public HiltReaderDependenciesSingletonModule_Companion_ProvideLocationManagerFactory(
      a_2<Context> contextProvider,
      a_2<LocationServicesHealthTracker> locationServicesHealthTrackerProvider,
      a_2<ConfigProvider> configProvider) {
    this.contextProvider = contextProvider;
    this.locationServicesHealthTrackerProvider = locationServicesHealthTrackerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public LocationManager get() {
    return provideLocationManager(contextProvider.get(), locationServicesHealthTrackerProvider.get(), configProvider.get());
  }

  public static HiltReaderDependenciesSingletonModule_Companion_ProvideLocationManagerFactory create(
      a_2<Context> contextProvider,
      a_2<LocationServicesHealthTracker> locationServicesHealthTrackerProvider,
      a_2<ConfigProvider> configProvider) {
    return new HiltReaderDependenciesSingletonModule_Companion_ProvideLocationManagerFactory(contextProvider, locationServicesHealthTrackerProvider, configProvider);
  }

  /**
   * Static entry for callers that hold the three values directly.
   */
  public static LocationManager provideLocationManager(Context context,
      LocationServicesHealthTracker locationServicesHealthTracker, ConfigProvider configProvider) {
    return b_2.c(HiltReaderDependenciesSingletonModule.Companion.provideLocationManager(context, locationServicesHealthTracker, configProvider));
  }
}
