/*
 * Toothpick factory that builds DashboardActivity with its no-argument constructor and then fills
 * its @Inject fields through DashboardActivity$$MemberInjector. The scope passed in is used
 * unchanged, and both annotation flags report false.
 */
package com.fenvevo.merchant.ui.Activities;

import toothpick.Factory;
import toothpick.MemberInjector;

import toothpick.Scope;

public final class DashboardActivity$$Factory implements Factory<DashboardActivity> {
  private MemberInjector<DashboardActivity> memberInjector = new DashboardActivity$$MemberInjector();

  /**
   * Injection runs immediately after construction, so the returned instance already has its
   * tracker set.
   */
  @Override public DashboardActivity createInstance(Scope scope) {
    scope = getTargetScope(scope);
    DashboardActivity dashboardactivity = new DashboardActivity();
    memberInjector.inject(dashboardactivity, scope);
    return dashboardactivity;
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
