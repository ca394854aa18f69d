/*
 * Produces AppAuthForceRefreshTokenProvider instances from six dependencies: the AppAuth
 * AuthorizationService, the auth repository, a logging contract, an error helper, an
 * InvalidTokenContract and a coroutine dispatcher provider. The factory only stores the providers
 * and resolves nothing until get is called. At that point each provider is queried once and the
 * results are handed to newInstance. It takes the same dependency types in the same order as
 * AppAuthTokenProvider_Factory, so both token providers can be wired from one set of bindings.
 */
package com.fenvevo.identity.auth.implementation.token;

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract;
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract;
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper;
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider;
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository;

import net.openid.appauth.AuthorizationService;

import inject.InjectProvider;

public final class AppAuthForceRefreshTokenProvider_Factory implements InjectProvider {
  private final InjectProvider<AuthorizationService> authorizationServiceProvider;

  private final InjectProvider<AuthRepository> repositoryProvider;

  private final InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider;

  private final InjectProvider<AuthErrorHelper> authErrorHelperProvider;

  private final InjectProvider<InvalidTokenContract> invalidTokenContractProvider;

  private final InjectProvider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  public AppAuthForceRefreshTokenProvider_Factory(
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
  public AppAuthForceRefreshTokenProvider get() {
    // Each get call yields a new AppAuthForceRefreshTokenProvider with freshly resolved
    // dependencies. The six provider calls run left to right, so any provider with side effects on
    // resolution sees them in this order.
    return newInstance(authorizationServiceProvider.get(), repositoryProvider.get(), identityObservabilityLoggerProvider.get(), authErrorHelperProvider.get(), invalidTokenContractProvider.get(), coroutinesDispatcherProvider.get());
  }

  public static AppAuthForceRefreshTokenProvider_Factory create(
      InjectProvider<AuthorizationService> authorizationServiceProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider,
      InjectProvider<AuthErrorHelper> authErrorHelperProvider,
      InjectProvider<InvalidTokenContract> invalidTokenContractProvider,
      InjectProvider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new AppAuthForceRefreshTokenProvider_Factory(authorizationServiceProvider, repositoryProvider, identityObservabilityLoggerProvider, authErrorHelperProvider, invalidTokenContractProvider, coroutinesDispatcherProvider);
  }

  /**
   * This is the direct construction path for ready objects. All parameter types are distinct, so a
   * reordering in the constructor would be caught at compile time rather than wiring the wrong
   * dependency.
   */
  public static AppAuthForceRefreshTokenProvider newInstance(
      AuthorizationService authorizationService, AuthRepository repository,
      AuthLoggingContract identityObservabilityLogger, AuthErrorHelper authErrorHelper,
      InvalidTokenContract invalidTokenContract,
      CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new AppAuthForceRefreshTokenProvider(authorizationService, repository, identityObservabilityLogger, authErrorHelper, invalidTokenContract, coroutinesDispatcherProvider);
  }
}
