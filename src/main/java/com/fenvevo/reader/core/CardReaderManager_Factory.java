/*
 * Assembles CardReaderManager objects from four dependencies: an Android Context, an EventBus, a
 * RemoteConfig and a ConfigProvider. The factory keeps one Provider for each. get resolves all
 * four and hands them to newInstance, which calls the constructor directly. Callers that already
 * hold the four values can call newInstance without a factory.
 */
package com.fenvevo.reader.core;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

public final class CardReaderManager_Factory implements Provider<CardReaderManager> {
  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  /**
   * Named like the ConfigProvider type, but it holds a Provider of ConfigProvider, so get must
   * still call get on it to reach the value.
   */
  private final Provider<ConfigProvider> configProvider;

  public CardReaderManager_Factory(
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<ConfigProvider> configProvider) {
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.configProvider = configProvider;
  }

  public static CardReaderManager_Factory create(
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<ConfigProvider> configProvider) {
    return new CardReaderManager_Factory(
        contextProvider, eventBusProvider, remoteConfigProvider, configProvider);
  }

  public static CardReaderManager newInstance(
      Context context, EventBus eventBus, RemoteConfig remoteConfig, ConfigProvider configProvider) {
    return new CardReaderManager(context, eventBus, remoteConfig, configProvider);
  }

  @Override
  public CardReaderManager get() {
    // Queries the providers in the constructor's parameter order and builds a new manager on each
    // call.
    return newInstance(
        contextProvider.get(), eventBusProvider.get(), remoteConfigProvider.get(), configProvider.get());
  }
}
