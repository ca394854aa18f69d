/*
 * Creates AppAuthRequestProvider objects from an AuthRequestManager, the auth repository and an
 * AppAuthMigrationHelper. The manager dependency is typed as the AuthRequestManager abstraction
 * rather than the concrete AppAuthRequestManager, so the provider receives whatever implementation
 * is bound for that type. get resolves the three providers on each call and routes them through
 * newInstance, the only constructor call site.
 */
package com.fenvevo.identity.auth.implementation.sso.provider;

import com.fenvevo.identity.auth.implementation.helper.migration.AppAuthMigrationHelper;
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository;
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager;

import inject.InjectProvider;

public final class AppAuthRequestProvider_Factory implements InjectProvider {
  private final InjectProvider<AuthRequestManager> authRequestManagerProvider;

  private final InjectProvider<AuthRepository> repositoryProvider;

  private final InjectProvider<AppAuthMigrationHelper> appAuthMigrationHelperProvider;

  public AppAuthRequestProvider_Factory(
      InjectProvider<AuthRequestManager> authRequestManagerProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AppAuthMigrationHelper> appAuthMigrationHelperProvider) {
    this.authRequestManagerProvider = authRequestManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.appAuthMigrationHelperProvider = appAuthMigrationHelperProvider;
  }

  @Override
  public AppAuthRequestProvider get() {
    // Resolution runs in the order manager, repository, migration helper, which follows the
    // constructor signature. Values are passed on without checks, so a provider that fails shows
    // up here at get time, not when the factory is created.
    return newInstance(authRequestManagerProvider.get(), repositoryProvider.get(), appAuthMigrationHelperProvider.get());
  }

  public static AppAuthRequestProvider_Factory create(
      InjectProvider<AuthRequestManager> authRequestManagerProvider,
      InjectProvider<AuthRepository> repositoryProvider,
      InjectProvider<AppAuthMigrationHelper> appAuthMigrationHelperProvider) {
    return new AppAuthRequestProvider_Factory(authRequestManagerProvider, repositoryProvider, appAuthMigrationHelperProvider);
  }

  public static AppAuthRequestProvider newInstance(AuthRequestManager authRequestManager,
      AuthRepository repository, AppAuthMigrationHelper appAuthMigrationHelper) {
    return new AppAuthRequestProvider(authRequestManager, repository, appAuthMigrationHelper);
  }
}
