/*
 * Builds ConfigurationClient instances from two providers: an AuthErrorHelper and an
 * AuthLoggingContract. The static create method wraps the providers into a factory. get resolves
 * both providers and hands the results to newInstance, which is the only place that calls the
 * ConfigurationClient constructor.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network;

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract;
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper;

import inject.InjectProvider;

public final class ConfigurationClient_Factory implements InjectProvider {
  private final InjectProvider<AuthErrorHelper> authErrorHelperProvider;

  private final InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider;

  public ConfigurationClient_Factory(InjectProvider<AuthErrorHelper> authErrorHelperProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider) {
    this.authErrorHelperProvider = authErrorHelperProvider;
    this.identityObservabilityLoggerProvider = identityObservabilityLoggerProvider;
  }

  @Override
  public ConfigurationClient get() {
    // Both providers are queried again on every get call. Whether two clients share an error
    // helper or logger therefore depends on what those providers return, not on this factory.
    return newInstance(authErrorHelperProvider.get(), identityObservabilityLoggerProvider.get());
  }

  public static ConfigurationClient_Factory create(
      InjectProvider<AuthErrorHelper> authErrorHelperProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider) {
    return new ConfigurationClient_Factory(authErrorHelperProvider, identityObservabilityLoggerProvider);
  }

  public static ConfigurationClient newInstance(AuthErrorHelper authErrorHelper,
      AuthLoggingContract identityObservabilityLogger) {
    return new ConfigurationClient(authErrorHelper, identityObservabilityLogger);
  }
}
