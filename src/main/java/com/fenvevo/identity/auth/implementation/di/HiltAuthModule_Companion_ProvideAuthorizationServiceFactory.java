/*
 * Hilt factory that builds an AppAuth AuthorizationService from a Context by delegating to the
 * module companion, and reads the Context from its provider only when get() is called.
 */
package com.fenvevo.identity.auth.implementation.di;

import android.content.Context;

import dagger.internal.Preconditions;

import net.openid.appauth.AuthorizationService;

import javax.inject.Provider;

public final class HiltAuthModule_Companion_ProvideAuthorizationServiceFactory implements Provider {
  private final Provider<Context> contextProvider;

  public HiltAuthModule_Companion_ProvideAuthorizationServiceFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthorizationService get() {
    // Each call fetches the Context again and builds a fresh service, because nothing is cached in
    // this factory.
    return provideAuthorizationService(contextProvider.get());
  }

  public static HiltAuthModule_Companion_ProvideAuthorizationServiceFactory create(
      Provider<Context> contextProvider) {
    return new HiltAuthModule_Companion_ProvideAuthorizationServiceFactory(contextProvider);
  }

  public static AuthorizationService provideAuthorizationService(Context context) {
    // checkNotNullFromProvides throws if the companion returns null, so get() never hands a null
    // service to the graph.
    return Preconditions.checkNotNullFromProvides(HiltAuthModule.Companion.provideAuthorizationService(context));
  }
}
