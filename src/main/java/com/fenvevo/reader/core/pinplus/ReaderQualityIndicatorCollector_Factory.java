/*
 * Supplies ReaderQualityIndicatorCollector instances, each built around the EventBus that
 * busProvider returns at the moment get is called; no collector is kept between calls.
 */
package com.fenvevo.reader.core.pinplus;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

public final class ReaderQualityIndicatorCollector_Factory implements Provider<ReaderQualityIndicatorCollector> {
    private final Provider<EventBus> busProvider;

    public ReaderQualityIndicatorCollector_Factory(Provider<EventBus> busProvider) {
        this.busProvider = busProvider;
    }

    public static ReaderQualityIndicatorCollector_Factory create(Provider<EventBus> busProvider) {
        return new ReaderQualityIndicatorCollector_Factory(
                busProvider
        );
    }

    /**
     * Direct construction path that takes an already resolved bus instead of a provider.
     */
    public static ReaderQualityIndicatorCollector newInstance(EventBus bus) {
        return new ReaderQualityIndicatorCollector(bus);
    }

    @Override
    public ReaderQualityIndicatorCollector get() {
        return newInstance(
                busProvider.get()
        );
    }
}
