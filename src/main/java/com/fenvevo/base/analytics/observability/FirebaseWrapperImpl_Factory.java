/*
 * Hands out FirebaseWrapperImpl objects. Both get() and newInstance() build a new one with no
 * arguments on each call, and create() always returns the same shared factory.
 */
package com.fenvevo.base.analytics.observability;

import javax.inject.Provider;

public final class FirebaseWrapperImpl_Factory implements Provider<FirebaseWrapperImpl> {
  public static FirebaseWrapperImpl_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static FirebaseWrapperImpl newInstance() {
    return new FirebaseWrapperImpl();
  }

  @Override
  public FirebaseWrapperImpl get() {
    return newInstance();
  }

  /**
   * Initialised by the JVM on the first create() call, which makes the single instance lazy.
   */
  public static final class InstanceHolder {
    private static final FirebaseWrapperImpl_Factory INSTANCE = new FirebaseWrapperImpl_Factory();

    static FirebaseWrapperImpl_Factory getInstance() {
      return INSTANCE;
    }

    private InstanceHolder() {
    }
  }
}
