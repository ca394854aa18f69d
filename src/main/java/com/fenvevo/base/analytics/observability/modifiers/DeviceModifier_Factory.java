/*
 * Builds DeviceModifier objects from a DeviceInformation provider and an Android Context provider.
 * Each get() wraps the DeviceInformation provider in a Dagger Lazy, so that lookup waits until the
 * modifier uses it, but it resolves the Context immediately and passes both to a new modifier.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import android.content.Context;

import com.fenvevo.base.common.config.model.DeviceInformation;

import inject.InjectProvider;
import dagger.Lazy;
import dagger.internal.DoubleCheck;

public final class DeviceModifier_Factory implements InjectProvider {
    private final InjectProvider<DeviceInformation> deviceInformationProvider;
    private final InjectProvider<Context> contextProvider;

    public DeviceModifier_Factory(InjectProvider<DeviceInformation> deviceInformationProvider,
                                  InjectProvider<Context> contextProvider) {
        this.deviceInformationProvider = deviceInformationProvider;
        this.contextProvider = contextProvider;
    }

    public static DeviceModifier_Factory create(InjectProvider<DeviceInformation> deviceInformationProvider,
                                                InjectProvider<Context> contextProvider) {
        return new DeviceModifier_Factory(deviceInformationProvider, contextProvider);
    }

    public static DeviceModifier newInstance(Lazy<DeviceInformation> deviceInformation,
                                             Context context) {
        return new DeviceModifier(deviceInformation, context);
    }

    @Override
    public DeviceModifier get() {
        // A modifier that never reads device information never calls deviceInformationProvider,
        // while contextProvider is called once per get().
        return newInstance(DoubleCheck.lazy(deviceInformationProvider), contextProvider.get());
    }
}
