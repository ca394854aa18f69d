package com.fenvevo.base.common.environment;

import com.fenvevo.base.common.storage.PreferenceStorageBuilder;

import yn.a_2;

public final class EnvironmentStorage_Factory implements a_2<EnvironmentStorage> {
  private final a_2<PreferenceStorageBuilder> preferenceBuilderProvider;

  public EnvironmentStorage_Factory(
      a_2<PreferenceStorageBuilder> preferenceBuilderProvider) {
    this.preferenceBuilderProvider = preferenceBuilderProvider;
  }

  @Override
  public EnvironmentStorage get() {
    // Each get() builds a new EnvironmentStorage from whatever builder the provider returns at
    // that moment.
    return newInstance(preferenceBuilderProvider.get());
  }

  public static EnvironmentStorage_Factory create(
      a_2<PreferenceStorageBuilder> preferenceBuilderProvider) {
    return new EnvironmentStorage_Factory(preferenceBuilderProvider);
  }

  public static EnvironmentStorage newInstance(PreferenceStorageBuilder preferenceBuilder) {
    return new EnvironmentStorage(preferenceBuilder);
  }
}
