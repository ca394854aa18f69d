/*
 * Wraps construction of IdentityPreferencesManager: get() resolves a SharedPreferences instance
 * and passes it to the manager's constructor through newInstance.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.SharedPreferences;

import inject.InjectProvider;

public final class IdentityPreferencesManager_Factory implements InjectProvider<IdentityPreferencesManager> {
  private final InjectProvider<SharedPreferences> sharedPreferencesProvider;

  public IdentityPreferencesManager_Factory(
      InjectProvider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static IdentityPreferencesManager_Factory create(
      InjectProvider<SharedPreferences> sharedPreferencesProvider) {
    return new IdentityPreferencesManager_Factory(sharedPreferencesProvider);
  }

  /**
   * Callers that already hold a SharedPreferences can use this directly and skip the provider.
   * get() relies on it too, so construction stays in one place.
   */
  public static IdentityPreferencesManager newInstance(SharedPreferences sharedPreferences) {
    return new IdentityPreferencesManager(sharedPreferences);
  }

  @Override
  public IdentityPreferencesManager get() {
    return newInstance(sharedPreferencesProvider.get());
  }
}
