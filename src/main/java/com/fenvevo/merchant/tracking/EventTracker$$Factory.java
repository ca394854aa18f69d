package com.fenvevo.merchant.tracking;

import toothpick.Factory;

import toothpick.Scope;

/**
 * Written by hand where no Toothpick processor runs: one tracker per SDK scope.
 */
public final class EventTracker$$Factory implements Factory<EventTracker> {
    @Override
    public EventTracker createInstance(Scope scope) {
        return new EventTracker();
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
