/*
 * Builds DeviceMetricModifier objects from two providers that are resolved at different times.
 * DeviceInformation is passed as a Dagger Lazy and resolved on the modifier's first use, while the
 * Android Context is fetched eagerly when the modifier is built. create() and the public
 * constructor are two equivalent ways to get a factory.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import android.content.Context;

import com.fenvevo.base.common.config.model.DeviceInformation;

import inject.InjectProvider;
import dagger.Lazy;
import dagger.internal.DoubleCheck;

public final class DeviceMetricModifier_Factory implements InjectProvider {
    private final InjectProvider<DeviceInformation> deviceInformationProvider;
    private final InjectProvider<Context> contextProvider;

    public DeviceMetricModifier_Factory(
            InjectProvider<DeviceInformation> deviceInformationProvider,
            InjectProvider<Context> contextProvider) {
        this.deviceInformationProvider = deviceInformationProvider;
        this.contextProvider = contextProvider;
    }

    public static DeviceMetricModifier_Factory create(
            InjectProvider<DeviceInformation> deviceInformationProvider,
            InjectProvider<Context> contextProvider) {
        return new DeviceMetricModifier_Factory(deviceInformationProvider, contextProvider);
    }

    public static DeviceMetricModifier newInstance(Lazy<DeviceInformation> deviceInformation,
                                                   Context context) {
        return new DeviceMetricModifier(deviceInformation, context);
    }

    @Override
    public DeviceMetricModifier get() {
        // Argument order must match newInstance: the lazy DeviceInformation first, then the
        // Context taken from its provider at this moment.
        return newInstance(DoubleCheck.lazy(deviceInformationProvider), contextProvider.get());
    }
}
