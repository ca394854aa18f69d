/*
 * Builds RegisterSerialNumberTracking from the analytics kit's Analytics tracker and the
 * IdentityPreferencesManager. Both arrive as providers stored by the constructor or create().
 * get() resolves the analytics tracker first and then the preferences manager, and hands them to
 * newInstance, which calls the tracking class's constructor.
 */
package com.fenvevo.merchant.reader.identitylib.observability;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;

import inject.InjectProvider;

public final class RegisterSerialNumberTracking_Factory implements InjectProvider<RegisterSerialNumberTracking> {
  /**
   * The field's type is Analytics; the name analyticsTrackerProvider matches the analyticsTracker
   * parameter that newInstance passes to the constructor.
   */
  private final InjectProvider<Analytics> analyticsTrackerProvider;

  private final InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  public RegisterSerialNumberTracking_Factory(InjectProvider<Analytics> analyticsTrackerProvider,
      InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
  }

  public static RegisterSerialNumberTracking_Factory create(
      InjectProvider<Analytics> analyticsTrackerProvider,
      InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider) {
    return new RegisterSerialNumberTracking_Factory(analyticsTrackerProvider, identityPreferencesManagerProvider);
  }

  public static RegisterSerialNumberTracking newInstance(Analytics analyticsTracker,
      IdentityPreferencesManager identityPreferencesManager) {
    return new RegisterSerialNumberTracking(analyticsTracker, identityPreferencesManager);
  }

  @Override
  public RegisterSerialNumberTracking get() {
    // Each call creates a new tracking object. If the analytics provider throws, the preferences
    // manager is not requested.
    return newInstance(analyticsTrackerProvider.get(), identityPreferencesManagerProvider.get());
  }
}
