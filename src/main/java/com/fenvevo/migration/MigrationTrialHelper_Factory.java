package com.fenvevo.migration;

import yn.a_2;

public final class MigrationTrialHelper_Factory implements a_2<MigrationTrialHelper> {
  private final a_2<MigrationTrialRepository> repositoryProvider;

  public MigrationTrialHelper_Factory(a_2<MigrationTrialRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MigrationTrialHelper_Factory create(
      a_2<MigrationTrialRepository> repositoryProvider) {
    return new MigrationTrialHelper_Factory(repositoryProvider);
  }

  @Override
  public MigrationTrialHelper get() {
    // Builds a new helper on every call; a null repository provider only shows up here, as a
    // NullPointerException.
    return newInstance(repositoryProvider.get());
  }

  public static MigrationTrialHelper newInstance(MigrationTrialRepository repository) {
    return new MigrationTrialHelper(repository);
  }
}
