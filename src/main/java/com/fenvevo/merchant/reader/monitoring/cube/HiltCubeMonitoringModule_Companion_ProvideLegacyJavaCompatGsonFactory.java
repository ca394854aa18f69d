/*
 * Wraps a Gson taken from another provider by passing it through
 * HiltCubeMonitoringModule.Companion.provideLegacyJavaCompatGson. Each get pulls a value from
 * gsonProvider and hands it to the module, so whether instances are shared depends on that
 * upstream provider. A null result from the module fails inside checkNotNullFromProvides.
 */
package com.fenvevo.merchant.reader.monitoring.cube;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import inject.InjectProvider;

public final class HiltCubeMonitoringModule_Companion_ProvideLegacyJavaCompatGsonFactory implements InjectProvider<Gson> {
  private final InjectProvider<Gson> gsonProvider;

  public HiltCubeMonitoringModule_Companion_ProvideLegacyJavaCompatGsonFactory(
      InjectProvider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Gson get() {
    return provideLegacyJavaCompatGson(gsonProvider.get());
  }

  public static HiltCubeMonitoringModule_Companion_ProvideLegacyJavaCompatGsonFactory create(
      InjectProvider<Gson> gsonProvider) {
    return new HiltCubeMonitoringModule_Companion_ProvideLegacyJavaCompatGsonFactory(gsonProvider);
  }

  /**
   * Static so a Gson already in hand can be adapted without building a factory.
   */
  public static Gson provideLegacyJavaCompatGson(Gson gson) {
    return Preconditions.checkNotNullFromProvides(HiltCubeMonitoringModule.Companion.provideLegacyJavaCompatGson(gson));
  }
}
