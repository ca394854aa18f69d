/*
 * Assembles AppAuthRequestManager from six dependencies: the AppAuth AuthorizationService, the
 * auth repository, an environment contract, a logging contract, an error helper and a coroutine
 * dispatcher provider. Each dependency is held as a provider and resolved only when get runs, so
 * building the factory touches none of them. create and the public constructor are equivalent
 * entry points. get and newInstance funnel into a single constructor call, whose argument order
 * must match the AppAuthRequestManager constructor.
 */
package com.fenvevo.identity.auth.implementation.sso.manager;

import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract;
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract;
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper;
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider;
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository;

import net.openid.appauth.AuthorizationService;

import inject.InjectProvider;

public final class AppAuthRequestManager_Factory implements InjectProvider {
  private final InjectProvider<AuthorizationService> authorizationServiceProvider;

  private final InjectProvider<AuthRepository> repositoryProvider;

  private final InjectProvider<AuthEnvironmentContract> authEnvironmentContractProvider;

  /**
   * The field keeps the identityObservabilityLogger naming used by the matching constructor
   * parameter, although its type is AuthLoggingContract.
   */
  private final InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider;

  private final InjectProvider<AuthErrorHelper> authErrorHelperProvider;

  private final InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider;

  public AppAuthRequestManager_Factory(
      InjectProvider<AuthorizationService> authorizationServiceProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AuthEnvironmentContract> authEnvironmentContractProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider,
      InjectProvider<AuthErrorHelper> authErrorHelperProvider,
      InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.authorizationServiceProvider = authorizationServiceProvider;
    this.repositoryProvider = repositoryProvider;
    this.authEnvironmentContractProvider = authEnvironmentContractProvider;
    this.identityObservabilityLoggerProvider = identityObservabilityLoggerProvider;
    this.authErrorHelperProvider = authErrorHelperProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public AppAuthRequestManager get() {
    // The providers are resolved left to right in the same order as the newInstance parameters.
    // Every parameter has a distinct type, so a swapped argument fails to compile rather than
    // silently wiring the wrong dependency.
    return newInstance(authorizationServiceProvider.get(), repositoryProvider.get(), authEnvironmentContractProvider.get(), identityObservabilityLoggerProvider.get(), authErrorHelperProvider.get(), dispatcherProvider.get());
  }

  public static AppAuthRequestManager_Factory create(
      InjectProvider<AuthorizationService> authorizationServiceProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AuthEnvironmentContract> authEnvironmentContractProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider,
      InjectProvider<AuthErrorHelper> authErrorHelperProvider,
      InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new AppAuthRequestManager_Factory(authorizationServiceProvider, repositoryProvider, authEnvironmentContractProvider, identityObservabilityLoggerProvider, authErrorHelperProvider, dispatcherProvider);
  }

  /**
   * Can be called directly with ready objects, bypassing the providers entirely. It returns a new
   * AppAuthRequestManager on each call.
   */
  public static AppAuthRequestManager newInstance(AuthorizationService authorizationService,
      AuthRepository repository, AuthEnvironmentContract authEnvironmentContract,
      AuthLoggingContract identityObservabilityLogger, AuthErrorHelper authErrorHelper,
      CoroutinesDispatcherProvider dispatcher) {
    return new AppAuthRequestManager(authorizationService, repository, authEnvironmentContract, identityObservabilityLogger, authErrorHelper, dispatcher);
  }
}
