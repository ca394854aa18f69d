package com.fenvevo.reader.core.pinplus;

import org.greenrobot.eventbus.EventBus;

import yn.a_2;

public final class ReaderQualityIndicatorCollector_Factory implements a_2<ReaderQualityIndicatorCollector> {
    private final a_2<EventBus> busProvider;

    public ReaderQualityIndicatorCollector_Factory(a_2<EventBus> busProvider) {
        this.busProvider = busProvider;
    }

    public static ReaderQualityIndicatorCollector_Factory create(a_2<EventBus> busProvider) {
        return new ReaderQualityIndicatorCollector_Factory(
                busProvider
        );
    }

    /**
     * Skips busProvider, for callers that already hold the bus.
     */
    public static ReaderQualityIndicatorCollector newInstance(EventBus bus) {
        return new ReaderQualityIndicatorCollector(bus);
    }

    /**
     * Returns a new collector on each call, using whatever EventBus busProvider yields at that
     * moment.
     */
    @Override
    public ReaderQualityIndicatorCollector get() {
        return newInstance(
                busProvider.get()
        );
    }
}
