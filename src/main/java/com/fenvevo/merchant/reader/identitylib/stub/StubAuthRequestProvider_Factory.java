/*
 * Supplies StubAuthRequestProvider objects to dependency injection: create() returns one shared
 * factory kept in a holder class, and every get() builds a fresh instance through newInstance().
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import javax.inject.Provider;

public final class StubAuthRequestProvider_Factory implements Provider<StubAuthRequestProvider> {
  public static StubAuthRequestProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubAuthRequestProvider newInstance() {
    return new StubAuthRequestProvider();
  }

  @Override
  public StubAuthRequestProvider get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    private static final StubAuthRequestProvider_Factory INSTANCE = new StubAuthRequestProvider_Factory();

    private InstanceHolder() {
    }
  }
}
