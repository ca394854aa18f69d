/*
 * Dagger factory for the identity Retrofit. create() wraps two providers, and get() pulls one
 * OkHttpClient and then one AuthEnvironmentContract from them. The static provideIdentityRetrofit
 * lets callers that already hold both values skip the providers.
 */
package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

/**
 * Yields the Retrofit that the module companion builds from an OkHttpClient client and the
 * AuthEnvironmentContract.
 */
public final class HiltAuthModule_Companion_ProvideIdentityRetrofitFactory implements Provider {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AuthEnvironmentContract> authEnvironmentContractProvider;

  public HiltAuthModule_Companion_ProvideIdentityRetrofitFactory(
      Provider<OkHttpClient> clientProvider,
      Provider<AuthEnvironmentContract> authEnvironmentContractProvider) {
    this.clientProvider = clientProvider;
    this.authEnvironmentContractProvider = authEnvironmentContractProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are read on every call, so each get() builds through the companion again.
    return provideIdentityRetrofit(clientProvider.get(), authEnvironmentContractProvider.get());
  }

  public static HiltAuthModule_Companion_ProvideIdentityRetrofitFactory create(
      Provider<OkHttpClient> clientProvider,
      Provider<AuthEnvironmentContract> authEnvironmentContractProvider) {
    return new HiltAuthModule_Companion_ProvideIdentityRetrofitFactory(clientProvider, authEnvironmentContractProvider);
  }

  public static Retrofit provideIdentityRetrofit(OkHttpClient client,
      AuthEnvironmentContract authEnvironmentContract) {
    // A null from the companion raises an exception here instead of being injected.
    return Preconditions.checkNotNullFromProvides(HiltAuthModule.Companion.provideIdentityRetrofit(client, authEnvironmentContract));
  }
}
