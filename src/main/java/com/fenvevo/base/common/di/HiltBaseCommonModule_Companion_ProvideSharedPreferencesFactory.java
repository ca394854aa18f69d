package com.fenvevo.base.common.di;

import android.content.Context;
import android.content.SharedPreferences;

import en.b_2;

import yn.a_2;

/**
 * Provider of SharedPreferences that depends only on a Context supplied through another provider.
 */
public final class HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory implements a_2<SharedPreferences> {
  private final a_2<Context> contextProvider;

  public HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory(a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context is fetched at each get(), not at construction, so building the factory does not
    // need the Context yet.
    return provideSharedPreferences(contextProvider.get());
  }

  public static HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory create(
      a_2<Context> contextProvider) {
    return new HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    return b_2.c(HiltBaseCommonModule.Companion.provideSharedPreferences(context));
  }
}
