/*
 * Supplies Utils.DeviceUuidFactory objects for injection; the only dependency is an Android
 * Context provider, which get() resolves on every call before newInstance() constructs the nested
 * class, so each get() returns a new object and nothing is cached.
 */
package com.fenvevo.merchant.reader.identitylib.util;

import android.content.Context;

import javax.inject.Provider;

public final class Utils_DeviceUuidFactory_Factory implements Provider<Utils.DeviceUuidFactory> {
  private final Provider<Context> contextProvider;

  public Utils_DeviceUuidFactory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static Utils_DeviceUuidFactory_Factory create(Provider<Context> contextProvider) {
    return new Utils_DeviceUuidFactory_Factory(contextProvider);
  }

  public static Utils.DeviceUuidFactory newInstance(Context context) {
    return new Utils.DeviceUuidFactory(context);
  }

  @Override
  public Utils.DeviceUuidFactory get() {
    return newInstance(contextProvider.get());
  }
}
