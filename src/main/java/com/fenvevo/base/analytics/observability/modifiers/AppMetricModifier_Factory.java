/*
 * Builds AppMetricModifier objects whose DeviceInformation dependency is deferred. The factory
 * keeps the provider, and each get() wraps it in a Dagger Lazy, so the modifier obtains device
 * details only when it first asks for them.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.model.DeviceInformation;

import inject.InjectProvider;
import dagger.Lazy;
import dagger.internal.DoubleCheck;

public final class AppMetricModifier_Factory implements InjectProvider {
    private final InjectProvider<DeviceInformation> deviceInformationProvider;

    public AppMetricModifier_Factory(InjectProvider<DeviceInformation> deviceInformationProvider) {
        this.deviceInformationProvider = deviceInformationProvider;
    }

    public static AppMetricModifier_Factory create(InjectProvider<DeviceInformation> deviceInformationProvider) {
        return new AppMetricModifier_Factory(deviceInformationProvider);
    }

    public static AppMetricModifier newInstance(Lazy<DeviceInformation> deviceInformation) {
        return new AppMetricModifier(deviceInformation);
    }

    @Override
    public AppMetricModifier get() {
        // Each call makes a new Lazy wrapper, so the cached DeviceInformation belongs to one
        // modifier and is not shared between modifiers.
        return newInstance(DoubleCheck.lazy(deviceInformationProvider));
    }
}
