/*
 * Toothpick factory that builds an AndroidLocationManager from the platform location manager found
 * in the given scope. Every call creates a new instance, and getTargetScope returns the scope it
 * was given.
 */
package com.fenvevo.merchant.location;

import toothpick.Factory;

import toothpick.Scope;

public final class AndroidLocationManager$$Factory implements Factory<AndroidLocationManager> {
  @Override
  public AndroidLocationManager createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    android.location.LocationManager locationManager = targetScope.getInstance(android.location.LocationManager.class);
    return new AndroidLocationManager(locationManager);
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
