package com.fenvevo.merchant.reader.identitylib.stub;

import yn.a_2;

/**
 * Takes no dependencies, so one shared factory instance is handed to every caller.
 */
public final class StubLoginFlowTracker_Factory implements a_2<StubLoginFlowTracker> {
  public static StubLoginFlowTracker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubLoginFlowTracker newInstance() {
    return new StubLoginFlowTracker();
  }

  @Override
  public StubLoginFlowTracker get() {
    // Builds a new tracker on every call; nothing is cached.
    return newInstance();
  }

  public static final class InstanceHolder {
    private static final StubLoginFlowTracker_Factory INSTANCE = new StubLoginFlowTracker_Factory();

    private InstanceHolder() {
    }
  }
}
