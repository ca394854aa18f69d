/*
 * Dagger factory that turns the identity Retrofit into the login migration hint API. get() reads
 * the Retrofit provider and passes the result to the static provideLoginMigrationHintApi, which
 * callers can also use directly when they already have a Retrofit.
 */
package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import javax.inject.Provider;

/**
 * Supplies the LoginMigrationHintApi that the module companion makes from the Retrofit read out of
 * retrofitProvider.
 */
public final class HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  public HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LoginMigrationHintApi get() {
    return provideLoginMigrationHintApi(retrofitProvider.get());
  }

  public static HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new HiltAuthModule_Companion_ProvideLoginMigrationHintApiFactory(retrofitProvider);
  }

  public static LoginMigrationHintApi provideLoginMigrationHintApi(Retrofit retrofit) {
    // checkNotNullFromProvides rejects a null result from the companion, so get() never returns
    // null.
    return Preconditions.checkNotNullFromProvides(HiltAuthModule.Companion.provideLoginMigrationHintApi(retrofit));
  }
}
