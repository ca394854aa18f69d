/*
 * Produces EnvironmentStorage objects from a PreferenceStorageBuilder obtained through an injected
 * provider. get() resolves the builder and passes it to newInstance(), which calls the
 * constructor, so each get() returns a new EnvironmentStorage.
 */
package com.fenvevo.base.common.environment;

import com.fenvevo.base.common.storage.PreferenceStorageBuilder;

import javax.inject.Provider;

public final class EnvironmentStorage_Factory implements Provider<EnvironmentStorage> {
  private final Provider<PreferenceStorageBuilder> preferenceBuilderProvider;

  public EnvironmentStorage_Factory(
      Provider<PreferenceStorageBuilder> preferenceBuilderProvider) {
    this.preferenceBuilderProvider = preferenceBuilderProvider;
  }

  @Override
  public EnvironmentStorage get() {
    return newInstance(preferenceBuilderProvider.get());
  }

  public static EnvironmentStorage_Factory create(
      Provider<PreferenceStorageBuilder> preferenceBuilderProvider) {
    return new EnvironmentStorage_Factory(preferenceBuilderProvider);
  }

  /**
   * Callers can use this without a factory when they already hold a builder.
   */
  public static EnvironmentStorage newInstance(PreferenceStorageBuilder preferenceBuilder) {
    return new EnvironmentStorage(preferenceBuilder);
  }
}
