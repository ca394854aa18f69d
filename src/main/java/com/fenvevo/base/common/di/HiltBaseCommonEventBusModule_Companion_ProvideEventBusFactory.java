package com.fenvevo.base.common.di;

import en.b_2;

import org.greenrobot.eventbus.EventBus;

import yn.a_2;

public final class HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory implements a_2<EventBus> {
  @Override
  public EventBus get() {
    return provideEventBus();
  }

  public static HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory create() {
    // Every caller shares one stateless instance; the holder class defers creating it until
    // create() is first used.
    return InstanceHolder.INSTANCE;
  }

  public static EventBus provideEventBus() {
    return b_2.c(
        HiltBaseCommonEventBusModule.Companion.provideEventBus());
  }

  /**
   * Holder class gives lazy, thread-safe creation through JVM class loading.
   */
  public static final class InstanceHolder {
    private static final HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory INSTANCE = new HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory();

    private InstanceHolder() {}
  }
}
