/*
 * Builds AutoReceiptFeatureFlag objects for dependency injection from two providers, one for
 * remote config and one for user details. The providers are stored at construction and queried
 * only when get runs, so each get builds a new flag with whatever instances the providers return
 * at that moment.
 */
package com.fenvevo.txresult.api.autoreceipt;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.UserDetailsProvider;

import inject.InjectProvider;

public final class AutoReceiptFeatureFlag_Factory implements InjectProvider {
    private final InjectProvider<RemoteConfig> remoteConfigProvider;
    private final InjectProvider<UserDetailsProvider> userDetailsProvider;

    public AutoReceiptFeatureFlag_Factory(InjectProvider<RemoteConfig> remoteConfigProvider,
            InjectProvider<UserDetailsProvider> userDetailsProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
        this.userDetailsProvider = userDetailsProvider;
    }

    public static AutoReceiptFeatureFlag_Factory create(InjectProvider<RemoteConfig> remoteConfigProvider,
            InjectProvider<UserDetailsProvider> userDetailsProvider) {
        return new AutoReceiptFeatureFlag_Factory(remoteConfigProvider, userDetailsProvider);
    }

    public static AutoReceiptFeatureFlag newInstance(RemoteConfig config, UserDetailsProvider provider) {
        return new AutoReceiptFeatureFlag(config, provider);
    }

    @Override
    public AutoReceiptFeatureFlag get() {
        // Config is fetched before user details, matching the order of the constructor arguments.
        return newInstance(remoteConfigProvider.get(), userDetailsProvider.get());
    }
}
