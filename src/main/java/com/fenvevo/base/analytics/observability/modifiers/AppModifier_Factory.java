/*
 * Builds AppModifier objects with a deferred DeviceInformation. The factory stores the provider
 * once, and every get() hands a fresh modifier a Dagger Lazy around that provider instead of a
 * resolved value.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.model.DeviceInformation;

import inject.InjectProvider;
import dagger.Lazy;
import dagger.internal.DoubleCheck;

public final class AppModifier_Factory implements InjectProvider {
    private final InjectProvider<DeviceInformation> deviceInformationProvider;

    public AppModifier_Factory(InjectProvider<DeviceInformation> deviceInformationProvider) {
        this.deviceInformationProvider = deviceInformationProvider;
    }

    public static AppModifier_Factory create(InjectProvider<DeviceInformation> deviceInformationProvider) {
        return new AppModifier_Factory(deviceInformationProvider);
    }

    public static AppModifier newInstance(Lazy<DeviceInformation> deviceInformation) {
        return new AppModifier(deviceInformation);
    }

    @Override
    public AppModifier get() {
        // DoubleCheck.lazy calls the provider at most once per wrapper, then returns the cached
        // DeviceInformation on later get() calls.
        return newInstance(DoubleCheck.lazy(deviceInformationProvider));
    }
}
