/*
 * A Toothpick factory that builds PosCompareService with its no-argument constructor and ignores
 * the scope, so each call returns a new, unscoped instance that targets the root scope.
 */
package com.fenvevo.merchant.mpos;

import toothpick.Factory;
import toothpick.Scope;

public final class PosCompareService$$Factory implements Factory<PosCompareService> {
  @Override public final PosCompareService createInstance(Scope scope) {
    PosCompareService posCompareService = new PosCompareService();
    return posCompareService;
  }

  @Override public final boolean hasScopeAnnotation() {
    return false;
  }

  @Override public final boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public final Scope getTargetScope(Scope rootScope) {
    return rootScope;
  }
}
