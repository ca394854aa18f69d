/*
 * Supplies a new CoroutinesDispatcherProvider through the Provider interface on every get() call,
 * while the factory itself carries no state and is shared as one instance.
 */
package com.fenvevo.base;

import javax.inject.Provider;

public final class CoroutinesDispatcherProvider_Factory implements Provider<CoroutinesDispatcherProvider> {
  @Override
  public CoroutinesDispatcherProvider get() {
    return newInstance();
  }

  public static CoroutinesDispatcherProvider_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static CoroutinesDispatcherProvider newInstance() {
    return new CoroutinesDispatcherProvider();
  }

  /**
   * The JVM initialises this holder class only on first use, so create() builds INSTANCE lazily
   * and exactly once.
   */
  public static final class InstanceHolder {
    private static final CoroutinesDispatcherProvider_Factory INSTANCE = new CoroutinesDispatcherProvider_Factory();

    static CoroutinesDispatcherProvider_Factory getInstance() {
      return INSTANCE;
    }

    private InstanceHolder() {
    }
  }
}
