/*
 * Creates AppRefreshTokenProvider objects from a TokenProvider, a TaskScheduler, the auth
 * repository and a logging contract. Unlike the AppAuth-based token factories, it takes no
 * AuthorizationService. Its token source is the TokenProvider abstraction, so the object built
 * here works through whatever TokenProvider is bound. get resolves the four providers in
 * constructor order and passes them to newInstance.
 */
package com.fenvevo.identity.auth.implementation.token;

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract;
import com.fenvevo.identity.auth.api.token.provider.TokenProvider;
import com.fenvevo.identity.auth.implementation.helper.TaskScheduler;
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository;

import inject.InjectProvider;

public final class AppRefreshTokenProvider_Factory implements InjectProvider {
  /**
   * The field is named tokenProvider, but it is an InjectProvider of TokenProvider. Calling its
   * get yields the TokenProvider that is handed to the AppRefreshTokenProvider constructor.
   */
  private final InjectProvider<TokenProvider> tokenProvider;

  private final InjectProvider<TaskScheduler> taskSchedulerProvider;

  private final InjectProvider<AuthRepository> repositoryProvider;

  private final InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider;

  public AppRefreshTokenProvider_Factory(InjectProvider<TokenProvider> tokenProvider,
      InjectProvider<TaskScheduler> taskSchedulerProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider) {
    this.tokenProvider = tokenProvider;
    this.taskSchedulerProvider = taskSchedulerProvider;
    this.repositoryProvider = repositoryProvider;
    this.identityObservabilityLoggerProvider = identityObservabilityLoggerProvider;
  }

  @Override
  public AppRefreshTokenProvider get() {
    // Dependencies are fetched on every call. Each returned AppRefreshTokenProvider may therefore
    // receive a different TokenProvider or TaskScheduler if those providers hand out new objects.
    return newInstance(tokenProvider.get(), taskSchedulerProvider.get(), repositoryProvider.get(), identityObservabilityLoggerProvider.get());
  }

  public static AppRefreshTokenProvider_Factory create(
      InjectProvider<TokenProvider> tokenProvider, InjectProvider<TaskScheduler> taskSchedulerProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AuthLoggingContract> identityObservabilityLoggerProvider) {
    return new AppRefreshTokenProvider_Factory(tokenProvider, taskSchedulerProvider, repositoryProvider, identityObservabilityLoggerProvider);
  }

  public static AppRefreshTokenProvider newInstance(TokenProvider tokenProvider,
      TaskScheduler taskScheduler, AuthRepository repository,
      AuthLoggingContract identityObservabilityLogger) {
    return new AppRefreshTokenProvider(tokenProvider, taskScheduler, repository, identityObservabilityLogger);
  }
}
