package com.fenvevo.base.common.di;

import com.google.gson.Gson;

import en.b_2;

import yn.a_2;

public final class HiltBaseSerializationModule_Companion_ProvideGsonFactory implements a_2<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  /**
   * One instance serves every caller because the factory holds no state.
   */
  public static HiltBaseSerializationModule_Companion_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return b_2.c(
        HiltBaseSerializationModule.Companion.provideGson());
  }

  /**
   * Holder class gives lazy, thread-safe creation through class loading.
   */
  public static final class InstanceHolder {
    private static final HiltBaseSerializationModule_Companion_ProvideGsonFactory INSTANCE = new HiltBaseSerializationModule_Companion_ProvideGsonFactory();

    private InstanceHolder() {}
  }
}
