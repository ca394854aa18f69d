package com.fenvevo.merchant.ui.Activities;

import com.fenvevo.merchant.tracking.EventTracker;

import fn.MemberInjector;

import toothpick.Scope;

public final class DashboardActivity$$MemberInjector implements MemberInjector<DashboardActivity> {
  @Override public final void inject(DashboardActivity target, Scope scope) {
    target.mTracker = scope.a(EventTracker.class);
  }
}
