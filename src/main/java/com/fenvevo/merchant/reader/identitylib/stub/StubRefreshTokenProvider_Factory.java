/*
 * Builds StubRefreshTokenProvider objects for injection; create() returns the single factory from
 * InstanceHolder, and get() calls newInstance(), so every request for the provider receives a
 * separate new object.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import javax.inject.Provider;

public final class StubRefreshTokenProvider_Factory implements Provider<StubRefreshTokenProvider> {
  public static StubRefreshTokenProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubRefreshTokenProvider newInstance() {
    return new StubRefreshTokenProvider();
  }

  @Override
  public StubRefreshTokenProvider get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    private static final StubRefreshTokenProvider_Factory INSTANCE = new StubRefreshTokenProvider_Factory();

    private InstanceHolder() {
    }
  }
}
