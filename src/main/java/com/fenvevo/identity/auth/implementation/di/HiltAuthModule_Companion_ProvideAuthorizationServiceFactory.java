package com.fenvevo.identity.auth.implementation.di;

import android.content.Context;

import en.b_2;

import net.openid.appauth.AuthorizationService;

import yn.a_2;

/**
 * Builds an AuthorizationService from the context that contextProvider supplies, handing the work
 * to the module companion's provideAuthorizationService.
 */
public final class HiltAuthModule_Companion_ProvideAuthorizationServiceFactory implements a_2 {
  private final a_2<Context> contextProvider;

  public HiltAuthModule_Companion_ProvideAuthorizationServiceFactory(
      a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthorizationService get() {
    // The context is read again on every call, and this class caches no service between calls.
    return provideAuthorizationService(contextProvider.get());
  }

  public static HiltAuthModule_Companion_ProvideAuthorizationServiceFactory create(
      a_2<Context> contextProvider) {
    return new HiltAuthModule_Companion_ProvideAuthorizationServiceFactory(contextProvider);
  }

  public static AuthorizationService provideAuthorizationService(Context context) {
    return b_2.c(HiltAuthModule.Companion.provideAuthorizationService(context));
  }
}
