/*
 * Toothpick factory that builds a GoogleLocationServicesManager from a SettingsClient and a
 * FusedLocationProviderClient looked up in the given scope. Every call to createInstance
 * constructs a new manager, and the factory reports neither a scope annotation nor a singleton
 * annotation.
 */
package com.fenvevo.merchant.location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;

import toothpick.Factory;

import toothpick.Scope;

public final class GoogleLocationServicesManager$$Factory implements Factory<GoogleLocationServicesManager> {
  @Override
  public GoogleLocationServicesManager createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    SettingsClient settingsClient = targetScope.getInstance(SettingsClient.class);
    FusedLocationProviderClient locationProvider = targetScope.getInstance(FusedLocationProviderClient.class);
    return new GoogleLocationServicesManager(settingsClient,locationProvider);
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
