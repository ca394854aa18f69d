/*
 * Builds AppAuthTokenProvider instances for the injection graph. Its dependency list matches
 * AppAuthForceRefreshTokenProvider_Factory type for type and in order: AuthorizationService, auth
 * repository, logging contract, error helper, InvalidTokenContract and coroutine dispatcher
 * provider. The providers are kept as fields and resolved only inside get, which passes the six
 * resolved values to newInstance. create serves callers that hold providers, and newInstance
 * serves callers that hold plain objects.
 */
package com.fenvevo.identity.auth.implementation.token;

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract;
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract;
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper;
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider;
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository;

import net.openid.appauth.AuthorizationService;

import inject.InjectProvider;

public final class AppAuthTokenProvider_Factory implements InjectProvider {
  private final InjectProvider<AuthorizationService> authorizationServiceProvider;

  private final InjectProvider<AuthRepository> repositoryProvider;

  private final InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider;

  private final InjectProvider<AuthErrorHelper> authErrorHelperProvider;

  private final InjectProvider<InvalidTokenContract> invalidTokenContractProvider;

  /**
   * Resolved like the other five on every get call. Nothing from an earlier call is reused.
   */
  private final InjectProvider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  public AppAuthTokenProvider_Factory(
      InjectProvider<AuthorizationService> authorizationServiceProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider,
      InjectProvider<AuthErrorHelper> authErrorHelperProvider,
      InjectProvider<InvalidTokenContract> invalidTokenContractProvider,
      InjectProvider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    this.authorizationServiceProvider = authorizationServiceProvider;
    this.repositoryProvider = repositoryProvider;
    this.identityObservabilityLoggerProvider = identityObservabilityLoggerProvider;
    this.authErrorHelperProvider = authErrorHelperProvider;
    this.invalidTokenContractProvider = invalidTokenContractProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
  }

  @Override
  public AppAuthTokenProvider get() {
    // No caching happens here: two get calls build two AppAuthTokenProvider objects. Any sharing
    // of the AuthorizationService or repository between them depends entirely on what their
    // providers return.
    return newInstance(authorizationServiceProvider.get(), repositoryProvider.get(), identityObservabilityLoggerProvider.get(), authErrorHelperProvider.get(), invalidTokenContractProvider.get(), coroutinesDispatcherProvider.get());
  }

  public static AppAuthTokenProvider_Factory create(
      InjectProvider<AuthorizationService> authorizationServiceProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider,
      InjectProvider<AuthErrorHelper> authErrorHelperProvider,
      InjectProvider<InvalidTokenContract> invalidTokenContractProvider,
      InjectProvider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new AppAuthTokenProvider_Factory(authorizationServiceProvider, repositoryProvider, identityObservabilityLoggerProvider, authErrorHelperProvider, invalidTokenContractProvider, coroutinesDispatcherProvider);
  }

  /**
   * The arguments to the AppAuthTokenProvider constructor mirror the parameter list exactly.
   * Because every parameter type is distinct, a mismatch with the constructor would stop
   * compilation.
   */
  public static AppAuthTokenProvider newInstance(AuthorizationService authorizationService,
      AuthRepository repository, AuthLoggingContract identityObservabilityLogger,
      AuthErrorHelper authErrorHelper, InvalidTokenContract invalidTokenContract,
      CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new AppAuthTokenProvider(authorizationService, repository, identityObservabilityLogger, authErrorHelper, invalidTokenContract, coroutinesDispatcherProvider);
  }
}
