/*
 * Dagger factory for AppAuthMigrationHelper. create() stores providers for the auth request
 * manager and the auth repository. get() resolves the manager first and the repository second,
 * then passes both to newInstance, which calls the constructor in that same argument order.
 */
package com.fenvevo.identity.auth.implementation.helper.migration;

import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository;
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager;

import javax.inject.Provider;

public final class AppAuthMigrationHelper_Factory implements Provider {
  private final Provider<AuthRequestManager> authRequestManagerProvider;

  private final Provider<AuthRepository> repositoryProvider;

  public AppAuthMigrationHelper_Factory(
      Provider<AuthRequestManager> authRequestManagerProvider,
      Provider<AuthRepository> repositoryProvider) {
    this.authRequestManagerProvider = authRequestManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppAuthMigrationHelper get() {
    return newInstance(authRequestManagerProvider.get(), repositoryProvider.get());
  }

  public static AppAuthMigrationHelper_Factory create(
      Provider<AuthRequestManager> authRequestManagerProvider,
      Provider<AuthRepository> repositoryProvider) {
    return new AppAuthMigrationHelper_Factory(authRequestManagerProvider, repositoryProvider);
  }

  /**
   * Lets callers that already hold both dependencies build a helper without going through
   * providers, and it makes no null checks.
   */
  public static AppAuthMigrationHelper newInstance(AuthRequestManager authRequestManager,
      AuthRepository repository) {
    return new AppAuthMigrationHelper(authRequestManager, repository);
  }
}
