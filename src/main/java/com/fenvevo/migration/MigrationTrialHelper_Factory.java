/*
 * Builds MigrationTrialHelper objects through javax.inject.Provider: create wraps a repository
 * provider in a factory, and each get call pulls one repository from it and passes it to
 * newInstance, which calls the constructor.
 */
package com.fenvevo.migration;

import javax.inject.Provider;

public final class MigrationTrialHelper_Factory implements Provider<MigrationTrialHelper> {
  private final Provider<MigrationTrialRepository> repositoryProvider;

  public MigrationTrialHelper_Factory(Provider<MigrationTrialRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MigrationTrialHelper_Factory create(
      Provider<MigrationTrialRepository> repositoryProvider) {
    return new MigrationTrialHelper_Factory(repositoryProvider);
  }

  @Override
  public MigrationTrialHelper get() {
    // Each call builds a new helper, and whether helpers share a repository depends on what
    // repositoryProvider returns.
    return newInstance(repositoryProvider.get());
  }

  public static MigrationTrialHelper newInstance(MigrationTrialRepository repository) {
    return new MigrationTrialHelper(repository);
  }
}
