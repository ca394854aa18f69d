/*
 * Wraps an injected EventBus in a new EventBusWrapper on each get(). The bus comes from the held
 * provider at call time, and newInstance() does the same construction for a bus already in hand.
 */
package com.fenvevo.base.common.eventbus;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

public final class EventBusWrapper_Factory implements Provider<EventBusWrapper> {
  private final Provider<EventBus> eventBusProvider;

  public EventBusWrapper_Factory(Provider<EventBus> eventBusProvider) {
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public EventBusWrapper get() {
    return newInstance(eventBusProvider.get());
  }

  public static EventBusWrapper_Factory create(Provider<EventBus> eventBusProvider) {
    return new EventBusWrapper_Factory(eventBusProvider);
  }

  public static EventBusWrapper newInstance(EventBus eventBus) {
    return new EventBusWrapper(eventBus);
  }
}
