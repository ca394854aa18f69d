/*
 * Dagger provider for the shared base Moshi instance. get() delegates to the companion's
 * provideBaseMoshi and rejects a null result. The factory itself holds no state and is kept as one
 * instance in InstanceHolder.
 */
package com.fenvevo.base.network.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory implements Provider<Moshi> {
  public static HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Moshi provideBaseMoshi() {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so the failure appears at injection time and not later when Moshi is used.
    return Preconditions.checkNotNullFromProvides(HiltBaseMoshiModule.Companion.provideBaseMoshi());
  }

  @Override
  public Moshi get() {
    return provideBaseMoshi();
  }

  /**
   * The JVM initialises the single factory once, on first access to this holder.
   */
  public static final class InstanceHolder {
    private static final HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory INSTANCE = new HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory();

    static HiltBaseMoshiModule_Companion_ProvideBaseMoshiFactory getInstance() {
      return INSTANCE;
    }

    private InstanceHolder() {}
  }
}
