/*
 * Sets DashboardActivity.mTracker to the EventTracker instance taken from the given Toothpick
 * scope.
 */
package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.MemberInjector;

import toothpick.Scope;

public final class DashboardActivity$$MemberInjector implements MemberInjector<DashboardActivity> {
  @Override public final void inject(DashboardActivity target, Scope scope) {
    target.mTracker = scope.getInstance(EventTracker.class);
  }
}
