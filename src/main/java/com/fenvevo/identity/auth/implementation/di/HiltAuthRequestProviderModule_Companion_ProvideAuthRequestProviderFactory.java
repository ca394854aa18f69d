/*
 * Dagger factory that passes an AuthRequestProvider through the module companion. get() takes the
 * instance from the injected provider, hands it to provideAuthRequestProvider and returns what the
 * companion gives back after a null check.
 */
package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltAuthRequestProviderModule_Companion_ProvideAuthRequestProviderFactory implements Provider {
  /**
   * Supplies the input instance that the companion receives, which has the same type the factory
   * outputs.
   */
  private final Provider<AuthRequestProvider> authRequestProvider;

  public HiltAuthRequestProviderModule_Companion_ProvideAuthRequestProviderFactory(
      Provider<AuthRequestProvider> authRequestProvider) {
    this.authRequestProvider = authRequestProvider;
  }

  @Override
  public AuthRequestProvider get() {
    return provideAuthRequestProvider(authRequestProvider.get());
  }

  public static HiltAuthRequestProviderModule_Companion_ProvideAuthRequestProviderFactory create(
      Provider<AuthRequestProvider> authRequestProvider) {
    return new HiltAuthRequestProviderModule_Companion_ProvideAuthRequestProviderFactory(authRequestProvider);
  }

  public static AuthRequestProvider provideAuthRequestProvider(
      AuthRequestProvider authRequestProvider) {
    // A null return from the companion throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(HiltAuthRequestProviderModule.Companion.provideAuthRequestProvider(authRequestProvider));
  }
}
