package com.fenvevo.base.common.eventbus;

import org.greenrobot.eventbus.EventBus;

import yn.a_2;

public final class EventBusWrapper_Factory implements a_2<EventBusWrapper> {
  private final a_2<EventBus> eventBusProvider;

  public EventBusWrapper_Factory(a_2<EventBus> eventBusProvider) {
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public EventBusWrapper get() {
    // Each get() wraps the EventBus the provider returns at call time in a new wrapper.
    return newInstance(eventBusProvider.get());
  }

  public static EventBusWrapper_Factory create(a_2<EventBus> eventBusProvider) {
    return new EventBusWrapper_Factory(eventBusProvider);
  }

  public static EventBusWrapper newInstance(EventBus eventBus) {
    return new EventBusWrapper(eventBus);
  }
}
