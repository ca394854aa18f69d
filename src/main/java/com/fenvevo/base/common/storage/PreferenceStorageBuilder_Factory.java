/*
 * Supplies PreferenceStorageBuilder objects built from a Context. The Context provider is stored
 * when the factory is made and resolved again on every get(), and each call yields a new builder
 * through newInstance().
 */
package com.fenvevo.base.common.storage;

import android.content.Context;

import javax.inject.Provider;

public final class PreferenceStorageBuilder_Factory implements Provider {
  private final Provider<Context> contextProvider;

  public PreferenceStorageBuilder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceStorageBuilder get() {
    return newInstance(contextProvider.get());
  }

  public static PreferenceStorageBuilder_Factory create(Provider<Context> contextProvider) {
    return new PreferenceStorageBuilder_Factory(contextProvider);
  }

  public static PreferenceStorageBuilder newInstance(Context context) {
    return new PreferenceStorageBuilder(context);
  }
}
