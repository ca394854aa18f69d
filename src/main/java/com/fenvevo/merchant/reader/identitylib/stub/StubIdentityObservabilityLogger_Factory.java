/*
 * Hands out StubIdentityObservabilityLogger objects for injection; the factory itself is a single
 * instance reached through create(), and each get() call delegates to newInstance(), so no logger
 * is cached or reused here.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import javax.inject.Provider;

public final class StubIdentityObservabilityLogger_Factory implements Provider<StubIdentityObservabilityLogger> {
  public static StubIdentityObservabilityLogger_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubIdentityObservabilityLogger newInstance() {
    return new StubIdentityObservabilityLogger();
  }

  @Override
  public StubIdentityObservabilityLogger get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    private static final StubIdentityObservabilityLogger_Factory INSTANCE = new StubIdentityObservabilityLogger_Factory();

    private InstanceHolder() {
    }
  }
}
