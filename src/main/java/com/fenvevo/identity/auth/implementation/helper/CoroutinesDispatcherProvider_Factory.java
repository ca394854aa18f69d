/*
 * Dagger factory with no inputs. create() hands out a single lazily built factory held in
 * InstanceHolder, and every get() makes a fresh CoroutinesDispatcherProvider through
 * newInstance().
 */
package com.fenvevo.identity.auth.implementation.helper;

import javax.inject.Provider;

public final class CoroutinesDispatcherProvider_Factory implements Provider {
  @Override
  public CoroutinesDispatcherProvider get() {
    return newInstance();
  }

  public static CoroutinesDispatcherProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutinesDispatcherProvider newInstance() {
    return new CoroutinesDispatcherProvider();
  }

  private static final class InstanceHolder {
    private static final CoroutinesDispatcherProvider_Factory INSTANCE = new CoroutinesDispatcherProvider_Factory();
  }
}
