/*
 * Supplies UriWrapper instances. The factory holds no state, so create() hands out one shared
 * factory through a lazily loaded holder class, while get() still builds a new UriWrapper on each
 * call.
 */
package com.fenvevo.base.common.network;

import javax.inject.Provider;

public final class UriWrapper_Factory implements Provider {
  @Override
  public UriWrapper get() {
    return newInstance();
  }

  public static UriWrapper_Factory create() {
    return UriWrapper_Factory.InstanceHolder.INSTANCE;
  }

  public static UriWrapper newInstance() {
    return new UriWrapper();
  }

  public static final class InstanceHolder {
    private static final UriWrapper_Factory INSTANCE = new UriWrapper_Factory();

    private InstanceHolder() {}
  }
}
