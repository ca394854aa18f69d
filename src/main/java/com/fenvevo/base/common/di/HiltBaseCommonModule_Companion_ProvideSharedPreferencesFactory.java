/*
 * Builds SharedPreferences from a Context taken from the injected Context provider and passes it
 * to the companion provides method, throwing if that method returns null. The factory is bound to
 * the provider it was given, so each create() call makes a new factory.
 */
package com.fenvevo.base.common.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory implements Provider<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context is pulled here, at each get(), and not when the factory is built.
    return provideSharedPreferences(contextProvider.get());
  }

  public static HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    return Preconditions.checkNotNullFromProvides(HiltBaseCommonModule.Companion.provideSharedPreferences(context));
  }
}
