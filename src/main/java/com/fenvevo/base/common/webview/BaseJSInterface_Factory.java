/*
 * Supplies BaseJSInterface objects through one shared, stateless factory. create() always returns
 * that same factory, while get() and newInstance() build a new interface object on every call.
 */
package com.fenvevo.base.common.webview;

import javax.inject.Provider;

public final class BaseJSInterface_Factory implements Provider<BaseJSInterface> {
  @Override
  public BaseJSInterface get() {
    return newInstance();
  }

  public static BaseJSInterface_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static BaseJSInterface newInstance() {
    return new BaseJSInterface();
  }

  /**
   * Lazy holder for the single factory. It is initialised by the JVM on first access to the class.
   */
  public static final class InstanceHolder {
    private static final BaseJSInterface_Factory INSTANCE = new BaseJSInterface_Factory();

    static BaseJSInterface_Factory getInstance() {
      return INSTANCE;
    }

    private InstanceHolder() {}
  }
}
