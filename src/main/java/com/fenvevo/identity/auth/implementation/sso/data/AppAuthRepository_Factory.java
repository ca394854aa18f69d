/*
 * Dagger factory that assembles an AppAuthRepository from four dependencies: a configuration
 * client, auth storage, a coroutine dispatcher provider and the login migration hint API. create()
 * or the constructor captures one provider for each dependency. get() resolves them and forwards
 * them to newInstance, which calls the repository constructor directly, so each get() builds a
 * separate repository.
 */
package com.fenvevo.identity.auth.implementation.sso.data;

import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider;
import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi;
import com.fenvevo.identity.auth.implementation.sso.data.network.ConfigurationClient;
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthStorage;

import javax.inject.Provider;

public final class AppAuthRepository_Factory implements Provider {
  private final Provider<ConfigurationClient> configurationClientProvider;

  /**
   * Provides the AuthStorage that newInstance and the repository constructor receive under the
   * parameter name prefManager.
   */
  private final Provider<AuthStorage> prefManagerProvider;

  private final Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  private final Provider<LoginMigrationHintApi> loginMigrationHintApiProvider;

  public AppAuthRepository_Factory(Provider<ConfigurationClient> configurationClientProvider,
      Provider<AuthStorage> prefManagerProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider,
      Provider<LoginMigrationHintApi> loginMigrationHintApiProvider) {
    this.configurationClientProvider = configurationClientProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
    this.loginMigrationHintApiProvider = loginMigrationHintApiProvider;
  }

  @Override
  public AppAuthRepository get() {
    // Java resolves the providers left to right in constructor order: configuration client,
    // storage, dispatcher provider, then migration hint API. If any provider throws, the build
    // stops before the later ones are read.
    return newInstance(configurationClientProvider.get(), prefManagerProvider.get(), coroutinesDispatcherProvider.get(), loginMigrationHintApiProvider.get());
  }

  public static AppAuthRepository_Factory create(
      Provider<ConfigurationClient> configurationClientProvider,
      Provider<AuthStorage> prefManagerProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider,
      Provider<LoginMigrationHintApi> loginMigrationHintApiProvider) {
    return new AppAuthRepository_Factory(configurationClientProvider, prefManagerProvider, coroutinesDispatcherProvider, loginMigrationHintApiProvider);
  }

  public static AppAuthRepository newInstance(ConfigurationClient configurationClient,
      AuthStorage prefManager, CoroutinesDispatcherProvider coroutinesDispatcherProvider,
      LoginMigrationHintApi loginMigrationHintApi) {
    // A constructor call cannot yield null, so this path needs no checkNotNullFromProvides
    // wrapper.
    return new AppAuthRepository(configurationClient, prefManager, coroutinesDispatcherProvider, loginMigrationHintApi);
  }
}
