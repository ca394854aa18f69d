package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract;

import dagger.internal.Preconditions;

import gt.g0_2;

import ls.y_2;

import javax.inject.Provider;

/**
 * Yields the g0_2 that the module companion builds from a y_2 client and the
 * AuthEnvironmentContract.
 */
public final class HiltAuthModule_Companion_ProvideIdentityRetrofitFactory implements Provider {
  private final Provider<y_2> clientProvider;

  private final Provider<AuthEnvironmentContract> authEnvironmentContractProvider;

  public HiltAuthModule_Companion_ProvideIdentityRetrofitFactory(
      Provider<y_2> clientProvider,
      Provider<AuthEnvironmentContract> authEnvironmentContractProvider) {
    this.clientProvider = clientProvider;
    this.authEnvironmentContractProvider = authEnvironmentContractProvider;
  }

  @Override
  public g0_2 get() {
    // Both suppliers are read on every call, the client before the environment contract. If the
    // first throws, the second is never read, and no result is kept between calls.
    return provideIdentityRetrofit(clientProvider.get(), authEnvironmentContractProvider.get());
  }

  public static HiltAuthModule_Companion_ProvideIdentityRetrofitFactory create(
      Provider<y_2> clientProvider,
      Provider<AuthEnvironmentContract> authEnvironmentContractProvider) {
    return new HiltAuthModule_Companion_ProvideIdentityRetrofitFactory(clientProvider, authEnvironmentContractProvider);
  }

  public static g0_2 provideIdentityRetrofit(y_2 client,
      AuthEnvironmentContract authEnvironmentContract) {
    return Preconditions.checkNotNullFromProvides(HiltAuthModule.Companion.provideIdentityRetrofit(client, authEnvironmentContract));
  }
}
