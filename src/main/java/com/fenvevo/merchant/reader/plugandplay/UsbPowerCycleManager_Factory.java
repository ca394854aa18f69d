/*
 * Builds UsbPowerCycleManager objects from a Context provider and a ConfigProvider provider. The
 * providers are stored at construction. get resolves the Context and then the config, and hands
 * them to newInstance, which calls the manager constructor.
 */
package com.fenvevo.merchant.reader.plugandplay;

import android.content.Context;

import com.fenvevo.base.common.config.ConfigProvider;

import inject.InjectProvider;

public final class UsbPowerCycleManager_Factory implements InjectProvider<UsbPowerCycleManager> {
  private final InjectProvider<Context> contextProvider;

  private final InjectProvider<ConfigProvider> configProvider;

  public UsbPowerCycleManager_Factory(InjectProvider<Context> contextProvider,
      InjectProvider<ConfigProvider> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public UsbPowerCycleManager get() {
    // A new manager is made on every call. This factory keeps no instance between calls.
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static UsbPowerCycleManager_Factory create(InjectProvider<Context> contextProvider,
      InjectProvider<ConfigProvider> configProvider) {
    return new UsbPowerCycleManager_Factory(contextProvider, configProvider);
  }

  public static UsbPowerCycleManager newInstance(Context context, ConfigProvider configProvider) {
    return new UsbPowerCycleManager(context, configProvider);
  }
}
