/*
 * Supplies the EventBus for injection by calling the companion provides method, which throws if
 * that method returns null. The factory holds no state, so every create() call returns one shared
 * instance.
 */
package com.fenvevo.base.common.di;

import dagger.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

public final class HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory implements Provider<EventBus> {
  @Override
  public EventBus get() {
    return provideEventBus();
  }

  public static HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EventBus provideEventBus() {
    return Preconditions.checkNotNullFromProvides(
        HiltBaseCommonEventBusModule.Companion.provideEventBus());
  }

  /**
   * This holder builds the single factory only when create() first reads it, and JVM class
   * initialization makes that setup run once and thread-safe.
   */
  public static final class InstanceHolder {
    private static final HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory INSTANCE = new HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory();

    private InstanceHolder() {}
  }
}
