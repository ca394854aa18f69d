/*
 * Lets Toothpick build TimerHelper objects: each createInstance call returns a new TimerHelper
 * with no injected dependencies, and the instance is bound to the root scope, not cached as a
 * singleton.
 */
package com.fenvevo.merchant.util;

import toothpick.Factory;

import toothpick.Scope;

public final class TimerHelper$$Factory implements Factory<TimerHelper> {
    @Override
    public TimerHelper createInstance(Scope scope) {
        // The scope argument goes unused.
        TimerHelper timerHelper = new TimerHelper();
        return timerHelper;
    }

    @Override
    public Scope getTargetScope(Scope rootScope) {
        return rootScope;
    }

    @Override
    public final boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }

    @Override
    public final boolean hasScopeAnnotation() {
        return false;
    }
}
