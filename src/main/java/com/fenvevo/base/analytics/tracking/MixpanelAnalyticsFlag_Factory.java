/*
 * Builds MixpanelAnalyticsFlag objects from a RemoteConfig provider kept by the factory. Each
 * get() asks that provider for a RemoteConfig at once and passes it into a new flag, with no
 * Dagger Lazy wrapper.
 */
package com.fenvevo.base.analytics.tracking;

import com.fenvevo.analyticskit.RemoteConfig;

import inject.InjectProvider;

public final class MixpanelAnalyticsFlag_Factory implements InjectProvider {
    private final InjectProvider<RemoteConfig> remoteConfigurationProvider;

    public MixpanelAnalyticsFlag_Factory(InjectProvider<RemoteConfig> remoteConfigurationProvider) {
        this.remoteConfigurationProvider = remoteConfigurationProvider;
    }

    public static MixpanelAnalyticsFlag_Factory create(
            InjectProvider<RemoteConfig> remoteConfigurationProvider) {
        return new MixpanelAnalyticsFlag_Factory(remoteConfigurationProvider);
    }

    public static MixpanelAnalyticsFlag newInstance(RemoteConfig remoteConfiguration) {
        return new MixpanelAnalyticsFlag(remoteConfiguration);
    }

    @Override
    public MixpanelAnalyticsFlag get() {
        // This returns a new flag on each call, and any RemoteConfig sharing comes only from the
        // provider.
        return newInstance(remoteConfigurationProvider.get());
    }
}
