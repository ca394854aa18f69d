package com.fenvevo.base.common.storage;

import android.content.Context;

import yn.a_2;

/**
 * Builds a new PreferenceStorageBuilder around the held Context on every get() call. Nothing is
 * cached.
 */
public final class PreferenceStorageBuilder_Factory implements a_2 {
  private final a_2<Context> contextProvider;

  public PreferenceStorageBuilder_Factory(a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceStorageBuilder get() {
    return newInstance(contextProvider.get());
  }

  public static PreferenceStorageBuilder_Factory create(a_2<Context> contextProvider) {
    return new PreferenceStorageBuilder_Factory(contextProvider);
  }

  public static PreferenceStorageBuilder newInstance(Context context) {
    return new PreferenceStorageBuilder(context);
  }
}
