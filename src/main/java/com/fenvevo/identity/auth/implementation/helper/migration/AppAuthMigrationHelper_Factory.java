package com.fenvevo.identity.auth.implementation.helper.migration;

import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository;
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager;

import yn.a_2;

/**
 * Builds an AppAuthMigrationHelper from an AuthRequestManager and an AuthRepository, each read
 * from its own supplier when get() runs.
 */
public final class AppAuthMigrationHelper_Factory implements a_2 {
  private final a_2<AuthRequestManager> authRequestManagerProvider;

  private final a_2<AuthRepository> repositoryProvider;

  public AppAuthMigrationHelper_Factory(
      a_2<AuthRequestManager> authRequestManagerProvider,
      a_2<AuthRepository> repositoryProvider) {
    this.authRequestManagerProvider = authRequestManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppAuthMigrationHelper get() {
    // The manager is fetched before the repository, and both are taken anew per call. Any reuse of
    // them depends entirely on the suppliers.
    return newInstance(authRequestManagerProvider.get(), repositoryProvider.get());
  }

  public static AppAuthMigrationHelper_Factory create(
      a_2<AuthRequestManager> authRequestManagerProvider,
      a_2<AuthRepository> repositoryProvider) {
    return new AppAuthMigrationHelper_Factory(authRequestManagerProvider, repositoryProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the helper without going through
   * suppliers.
   */
  public static AppAuthMigrationHelper newInstance(AuthRequestManager authRequestManager,
      AuthRepository repository) {
    return new AppAuthMigrationHelper(authRequestManager, repository);
  }
}
