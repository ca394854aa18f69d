/*
 * Supplies a Gson instance through the companion provides method and throws if it yields null. The
 * factory has no dependencies, so every create() call returns one lazily created factory.
 */
package com.fenvevo.base.common.di;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltBaseSerializationModule_Companion_ProvideGsonFactory implements Provider<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static HiltBaseSerializationModule_Companion_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * This static entry point gives callers the Gson without needing a factory instance.
   */
  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(
        HiltBaseSerializationModule.Companion.provideGson());
  }

  public static final class InstanceHolder {
    private static final HiltBaseSerializationModule_Companion_ProvideGsonFactory INSTANCE = new HiltBaseSerializationModule_Companion_ProvideGsonFactory();

    private InstanceHolder() {}
  }
}
