/*
 * Dagger factory with no dependencies. create() always returns the holder's shared instance, and
 * get() delegates to newInstance(), so each call yields a new FreshAuthStateProvider.
 */
package com.fenvevo.identity.auth.implementation.helper;

import javax.inject.Provider;

public final class FreshAuthStateProvider_Factory implements Provider {
  @Override
  public FreshAuthStateProvider get() {
    return newInstance();
  }

  public static FreshAuthStateProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FreshAuthStateProvider newInstance() {
    return new FreshAuthStateProvider();
  }

  private static final class InstanceHolder {
    private static final FreshAuthStateProvider_Factory INSTANCE = new FreshAuthStateProvider_Factory();
  }
}
