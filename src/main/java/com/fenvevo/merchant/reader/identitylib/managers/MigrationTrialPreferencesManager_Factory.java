/*
 * Builds MigrationTrialPreferencesManager from an Android Context and a Gson instance. Both
 * providers are stored at construction and resolved only inside get(), Context first and then
 * Gson, before newInstance calls the manager's constructor.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.Context;

import com.google.gson.Gson;

import inject.InjectProvider;

public final class MigrationTrialPreferencesManager_Factory implements
    InjectProvider<MigrationTrialPreferencesManager> {
  private final InjectProvider<Context> contextProvider;

  private final InjectProvider<Gson> gsonProvider;

  public MigrationTrialPreferencesManager_Factory(InjectProvider<Context> contextProvider,
      InjectProvider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MigrationTrialPreferencesManager_Factory create(
      InjectProvider<Context> contextProvider, InjectProvider<Gson> gsonProvider) {
    return new MigrationTrialPreferencesManager_Factory(contextProvider, gsonProvider);
  }

  public static MigrationTrialPreferencesManager newInstance(Context context, Gson gson) {
    return new MigrationTrialPreferencesManager(context, gson);
  }

  @Override
  public MigrationTrialPreferencesManager get() {
    // Each call yields a new manager. The Context and Gson it receives are whatever the two
    // providers hand out at that moment.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }
}
