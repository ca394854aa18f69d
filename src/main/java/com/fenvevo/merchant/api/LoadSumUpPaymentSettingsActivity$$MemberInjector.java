/*
 * Toothpick fills the activity's mUserModel field with the UserModel instance that the given scope
 * supplies.
 */
package com.fenvevo.merchant.api;

import com.fenvevo.merchant.Models.UserModel;

import toothpick.MemberInjector;

import toothpick.Scope;

public final class LoadSumUpPaymentSettingsActivity$$MemberInjector implements MemberInjector<LoadSumUpPaymentSettingsActivity> {
  @Override public final void inject(LoadSumUpPaymentSettingsActivity target, Scope scope) {
    target.mUserModel = scope.getInstance(UserModel.class);
  }
}
