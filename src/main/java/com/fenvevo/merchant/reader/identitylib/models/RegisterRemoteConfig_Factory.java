/*
 * Creates RegisterRemoteConfig from an Android Context, a ConfigProvider, the analytics kit's
 * RemoteConfig and Gson. The four dependencies are held as providers and resolved only when get()
 * runs, and each call produces a new RegisterRemoteConfig.
 */
package com.fenvevo.merchant.reader.identitylib.models;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;

import inject.InjectProvider;

public final class RegisterRemoteConfig_Factory implements InjectProvider<RegisterRemoteConfig> {
  private final InjectProvider<Context> contextProvider;

  /**
   * This field is an InjectProvider of ConfigProvider, not a ConfigProvider. In newInstance the
   * resolved value is named configProvider1 to keep the two apart.
   */
  private final InjectProvider<ConfigProvider> configProvider;

  private final InjectProvider<RemoteConfig> remoteConfigProvider;

  private final InjectProvider<Gson> gsonProvider;

  public RegisterRemoteConfig_Factory(InjectProvider<Context> contextProvider,
      InjectProvider<ConfigProvider> configProvider,
      InjectProvider<RemoteConfig> remoteConfigProvider, InjectProvider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.gsonProvider = gsonProvider;
  }

  public static RegisterRemoteConfig_Factory create(InjectProvider<Context> contextProvider,
      InjectProvider<ConfigProvider> configProvider,
      InjectProvider<RemoteConfig> remoteConfigProvider, InjectProvider<Gson> gsonProvider) {
    return new RegisterRemoteConfig_Factory(contextProvider, configProvider, remoteConfigProvider, gsonProvider);
  }

  public static RegisterRemoteConfig newInstance(Context context, ConfigProvider configProvider1,
      RemoteConfig remoteConfig, Gson gson) {
    return new RegisterRemoteConfig(context, configProvider1, remoteConfig, gson);
  }

  @Override
  public RegisterRemoteConfig get() {
    // Arguments are resolved in the order Context, ConfigProvider, RemoteConfig, Gson. An
    // exception from any provider stops the build before the later providers are asked.
    return newInstance(contextProvider.get(), configProvider.get(), remoteConfigProvider.get(), gsonProvider.get());
  }
}
