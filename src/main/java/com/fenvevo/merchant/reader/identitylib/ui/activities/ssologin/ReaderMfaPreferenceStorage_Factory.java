/*
 * Creates ReaderMfaPreferenceStorage objects for injection from a single PreferenceStorageBuilder
 * provider; create() wraps that provider, and get() resolves it on each call and hands the builder
 * to newInstance(), which runs the storage constructor.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin;

import com.fenvevo.base.common.storage.PreferenceStorageBuilder;

import javax.inject.Provider;

public final class ReaderMfaPreferenceStorage_Factory implements Provider<ReaderMfaPreferenceStorage> {
  private final Provider<PreferenceStorageBuilder> preferenceStorageBuilderProvider;

  public ReaderMfaPreferenceStorage_Factory(
      Provider<PreferenceStorageBuilder> preferenceStorageBuilderProvider) {
    this.preferenceStorageBuilderProvider = preferenceStorageBuilderProvider;
  }

  public static ReaderMfaPreferenceStorage_Factory create(
      Provider<PreferenceStorageBuilder> preferenceStorageBuilderProvider) {
    return new ReaderMfaPreferenceStorage_Factory(preferenceStorageBuilderProvider);
  }

  public static ReaderMfaPreferenceStorage newInstance(
      PreferenceStorageBuilder preferenceStorageBuilder) {
    return new ReaderMfaPreferenceStorage(preferenceStorageBuilder);
  }

  @Override
  public ReaderMfaPreferenceStorage get() {
    // Nothing is cached here: two get() calls build two storage objects, each from whatever
    // builder the provider returns at that moment.
    return newInstance(preferenceStorageBuilderProvider.get());
  }
}
