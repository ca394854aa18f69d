package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi;

import dagger.internal.Preconditions;

import gt.g0_2;

import javax.inject.Provider;

/**
 * Supplies the LoginMigrationHintApi that the module companion makes from the g0_2 read out of
 * retrofitProvider.
 */
public final class HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory implements Provider {
  private final Provider<g0_2> retrofitProvider;

  public HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory(
      Provider<g0_2> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LoginMigrationHintApi get() {
    // retrofitProvider is read again on each call, and this class keeps no API instance between
    // calls.
    return provideLoginMigrationHintApi(retrofitProvider.get());
  }

  public static HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory create(
      Provider<g0_2> retrofitProvider) {
    return new HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory(retrofitProvider);
  }

  public static LoginMigrationHintApi provideLoginMigrationHintApi(g0_2 retrofit) {
    return Preconditions.checkNotNullFromProvides(HiltAuthModule.Companion.provideLoginMigrationHintApi(retrofit));
  }
}
