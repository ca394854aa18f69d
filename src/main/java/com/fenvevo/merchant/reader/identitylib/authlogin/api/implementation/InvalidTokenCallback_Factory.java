/*
 * Builds an InvalidTokenCallback on demand: get() fetches a LoginIntentProvider from the stored
 * provider and hands it to newInstance, which calls the callback's constructor.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin.api.implementation;

import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;

import inject.InjectProvider;

public final class InvalidTokenCallback_Factory implements InjectProvider<InvalidTokenCallback> {
  private final InjectProvider<LoginIntentProvider> loginIntentProvider;

  public InvalidTokenCallback_Factory(InjectProvider<LoginIntentProvider> loginIntentProvider) {
    this.loginIntentProvider = loginIntentProvider;
  }

  public static InvalidTokenCallback_Factory create(
      InjectProvider<LoginIntentProvider> loginIntentProvider) {
    return new InvalidTokenCallback_Factory(loginIntentProvider);
  }

  /**
   * Static path for callers that already hold a LoginIntentProvider. get() also goes through it,
   * so both routes build the callback the same way.
   */
  public static InvalidTokenCallback newInstance(LoginIntentProvider loginIntentProvider) {
    return new InvalidTokenCallback(loginIntentProvider);
  }

  @Override
  public InvalidTokenCallback get() {
    return newInstance(loginIntentProvider.get());
  }
}
