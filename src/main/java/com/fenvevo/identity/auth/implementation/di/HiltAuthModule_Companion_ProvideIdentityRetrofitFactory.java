package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract;

import en.b_2;

import gt.g0_2;

import ls.y_2;

import yn.a_2;

/**
 * Yields the g0_2 that the module companion builds from a y_2 client and the
 * AuthEnvironmentContract.
 */
public final class HiltAuthModule_Companion_ProvideIdentityRetrofitFactory implements a_2 {
  private final a_2<y_2> clientProvider;

  private final a_2<AuthEnvironmentContract> authEnvironmentContractProvider;

  public HiltAuthModule_Companion_ProvideIdentityRetrofitFactory(
      a_2<y_2> clientProvider,
      a_2<AuthEnvironmentContract> authEnvironmentContractProvider) {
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
      a_2<y_2> clientProvider,
      a_2<AuthEnvironmentContract> authEnvironmentContractProvider) {
    return new HiltAuthModule_Companion_ProvideIdentityRetrofitFactory(clientProvider, authEnvironmentContractProvider);
  }

  public static g0_2 provideIdentityRetrofit(y_2 client,
      AuthEnvironmentContract authEnvironmentContract) {
    return b_2.c(HiltAuthModule.Companion.provideIdentityRetrofit(client, authEnvironmentContract));
  }
}
