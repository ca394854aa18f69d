/*
 * Provides StubTokenProvider objects: create() returns the one factory instance, made when
 * InstanceHolder is first loaded, while get() constructs a new token provider per call.
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import javax.inject.Provider;

public final class StubTokenProvider_Factory implements Provider<StubTokenProvider> {
  public static StubTokenProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubTokenProvider newInstance() {
    return new StubTokenProvider();
  }

  @Override
  public StubTokenProvider get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    private static final StubTokenProvider_Factory INSTANCE = new StubTokenProvider_Factory();

    private InstanceHolder() {
    }
  }
}
