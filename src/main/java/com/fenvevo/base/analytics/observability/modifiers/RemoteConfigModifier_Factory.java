/*
 * Builds RemoteConfigModifier objects around a RemoteConfig from the analyticskit package. The
 * factory holds that provider, and get() resolves it eagerly, so each new modifier receives a
 * ready RemoteConfig.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.analyticskit.RemoteConfig;

import inject.InjectProvider;

public final class RemoteConfigModifier_Factory implements InjectProvider {
    private final InjectProvider<RemoteConfig> remoteConfigProvider;

    public RemoteConfigModifier_Factory(InjectProvider<RemoteConfig> remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static RemoteConfigModifier_Factory create(InjectProvider<RemoteConfig> remoteConfigProvider) {
        return new RemoteConfigModifier_Factory(remoteConfigProvider);
    }

    public static RemoteConfigModifier newInstance(RemoteConfig remoteConfig) {
        return new RemoteConfigModifier(remoteConfig);
    }

    @Override
    public RemoteConfigModifier get() {
        // newInstance can also be called directly with a RemoteConfig, bypassing the provider.
        return newInstance(remoteConfigProvider.get());
    }
}
