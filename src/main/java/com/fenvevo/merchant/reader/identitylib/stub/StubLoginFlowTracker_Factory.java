/*
 * Provides StubLoginFlowTracker objects through the javax.inject Provider contract: create()
 * always returns the same holder-held factory, while get() and newInstance() construct a new
 * tracker on every call.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import javax.inject.Provider;

public final class StubLoginFlowTracker_Factory implements Provider<StubLoginFlowTracker> {
  public static StubLoginFlowTracker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubLoginFlowTracker newInstance() {
    return new StubLoginFlowTracker();
  }

  @Override
  public StubLoginFlowTracker get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    private static final StubLoginFlowTracker_Factory INSTANCE = new StubLoginFlowTracker_Factory();

    private InstanceHolder() {
    }
  }
}
