package com.fenvevo.merchant.Models;

import toothpick.Factory;

import toothpick.Scope;

/**
 * Written by hand where no Toothpick processor runs: one merchant account per SDK scope.
 */
public final class UserModel$$Factory implements Factory<UserModel> {
    @Override
    public UserModel createInstance(Scope scope) {
        return new UserModel();
    }

    @Override
    public Scope getTargetScope(Scope rootScope) {
        return rootScope;
    }

    @Override
    public final boolean hasProvidesSingletonInScopeAnnotation() {
        return true;
    }

    @Override
    public final boolean hasScopeAnnotation() {
        return true;
    }
}
