/*
 * Creates StubLoginTracer objects on demand; create() shares one factory from InstanceHolder,
 * which the JVM initializes on first use, and get() returns a new tracer each time.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import javax.inject.Provider;

public final class StubLoginTracer_Factory implements Provider<StubLoginTracer> {
  public static StubLoginTracer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubLoginTracer newInstance() {
    return new StubLoginTracer();
  }

  @Override
  public StubLoginTracer get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    private static final StubLoginTracer_Factory INSTANCE = new StubLoginTracer_Factory();

    private InstanceHolder() {
    }
  }
}
