package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi;

import en.b_2;

import gt.g0_2;

import yn.a_2;

/**
 * Supplies the LoginMigrationHintApi that the module companion makes from the g0_2 read out of
 * retrofitProvider.
 */
public final class HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory implements a_2 {
  private final a_2<g0_2> retrofitProvider;

  public HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory(
      a_2<g0_2> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LoginMigrationHintApi get() {
    // retrofitProvider is read again on each call, and this class keeps no API instance between
    // calls.
    return provideLoginMigrationHintApi(retrofitProvider.get());
  }

  public static HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory create(
      a_2<g0_2> retrofitProvider) {
    return new HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory(retrofitProvider);
  }

  public static LoginMigrationHintApi provideLoginMigrationHintApi(g0_2 retrofit) {
    return b_2.c(HiltAuthModule.Companion.provideLoginMigrationHintApi(retrofit));
  }
}
