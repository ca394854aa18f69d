package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;

import en.b_2;

import yn.a_2;

/**
 * Passes an AuthRequestProvider through the module companion's provideAuthRequestProvider, so the
 * input and the output have the same type.
 */
public final class HiltAuthRequestProviderModule_Companion_ProvideAuthRequestProviderFactory implements a_2 {
  private final a_2<AuthRequestProvider> authRequestProvider;

  public HiltAuthRequestProviderModule_Companion_ProvideAuthRequestProviderFactory(
      a_2<AuthRequestProvider> authRequestProvider) {
    this.authRequestProvider = authRequestProvider;
  }

  @Override
  public AuthRequestProvider get() {
    // The supplier is asked on every call, so whatever it yields each time goes straight to the
    // companion. Nothing is cached here.
    return provideAuthRequestProvider(authRequestProvider.get());
  }

  public static HiltAuthRequestProviderModule_Companion_ProvideAuthRequestProviderFactory create(
      a_2<AuthRequestProvider> authRequestProvider) {
    return new HiltAuthRequestProviderModule_Companion_ProvideAuthRequestProviderFactory(authRequestProvider);
  }

  public static AuthRequestProvider provideAuthRequestProvider(
      AuthRequestProvider authRequestProvider) {
    return b_2.c(HiltAuthRequestProviderModule.Companion.provideAuthRequestProvider(authRequestProvider));
  }
}
