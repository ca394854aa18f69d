/*
 * Supplies BaseChromeClient objects through one shared, stateless factory. create() always returns
 * that same factory, and each get() or newInstance() call builds a new client with the no-argument
 * constructor.
 */
package com.fenvevo.base.common.webview;

import javax.inject.Provider;

public final class BaseChromeClient_Factory implements Provider<BaseChromeClient> {
  @Override
  public BaseChromeClient get() {
    return newInstance();
  }

  public static BaseChromeClient_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static BaseChromeClient newInstance() {
    return new BaseChromeClient();
  }

  /**
   * Holds the single factory. The JVM creates INSTANCE once, on first access to this holder, so no
   * explicit locking is needed.
   */
  public static final class InstanceHolder {
    private static final BaseChromeClient_Factory INSTANCE = new BaseChromeClient_Factory();

    static BaseChromeClient_Factory getInstance() {
      return INSTANCE;
    }

    private InstanceHolder() {}
  }
}
