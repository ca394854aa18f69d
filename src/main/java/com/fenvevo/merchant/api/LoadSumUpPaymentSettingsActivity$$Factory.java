/*
 * A Toothpick factory for LoadSumUpPaymentSettingsActivity. It creates the activity with its
 * no-argument constructor, then fills its injected fields from the scope it was asked for. It
 * declares no scope or singleton rules, so every call creates a new instance.
 */
package com.fenvevo.merchant.api;

import toothpick.Factory;
import toothpick.MemberInjector;

import toothpick.Scope;

public final class LoadSumUpPaymentSettingsActivity$$Factory implements Factory<LoadSumUpPaymentSettingsActivity> {
  /**
   * One injector is created per factory and reused for every instance it builds.
   */
  private MemberInjector<LoadSumUpPaymentSettingsActivity> memberInjector = new LoadSumUpPaymentSettingsActivity$$MemberInjector();

  @Override public LoadSumUpPaymentSettingsActivity createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    LoadSumUpPaymentSettingsActivity loadSumUpPaymentSettingsActivity = new LoadSumUpPaymentSettingsActivity();
    // Members are injected before the instance is returned, so callers never see it with empty
    // injected fields.
    memberInjector.inject(loadSumUpPaymentSettingsActivity, targetScope);
    return loadSumUpPaymentSettingsActivity;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }
}
