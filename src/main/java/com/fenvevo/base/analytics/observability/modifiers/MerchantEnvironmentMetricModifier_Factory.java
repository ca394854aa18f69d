/*
 * Builds MerchantEnvironmentMetricModifier objects from two deferred dependencies, user details
 * and the environment handler. The factory keeps both providers, and each get() wraps each one in
 * its own Dagger Lazy, so neither is resolved until the modifier first reads it. Within one
 * modifier, each Lazy caches its value after the first read.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.UserDetailsProvider;
import com.fenvevo.base.common.environment.EnvironmentHandler;

import inject.InjectProvider;
import dagger.Lazy;
import dagger.internal.DoubleCheck;

public final class MerchantEnvironmentMetricModifier_Factory implements InjectProvider {
    /**
     * Despite its name, this field is a provider that yields a UserDetailsProvider, not the
     * details themselves.
     */
    private final InjectProvider<UserDetailsProvider> userDetailsProvider;
    private final InjectProvider<EnvironmentHandler> environmentHandlerProvider;

    public MerchantEnvironmentMetricModifier_Factory(
            InjectProvider<UserDetailsProvider> userDetailsProvider,
            InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
        this.userDetailsProvider = userDetailsProvider;
        this.environmentHandlerProvider = environmentHandlerProvider;
    }

    public static MerchantEnvironmentMetricModifier_Factory create(
            InjectProvider<UserDetailsProvider> userDetailsProvider,
            InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
        return new MerchantEnvironmentMetricModifier_Factory(userDetailsProvider,
                environmentHandlerProvider);
    }

    public static MerchantEnvironmentMetricModifier newInstance(
            Lazy<UserDetailsProvider> userDetailsProvider,
            Lazy<EnvironmentHandler> environmentHandler) {
        return new MerchantEnvironmentMetricModifier(userDetailsProvider, environmentHandler);
    }

    @Override
    public MerchantEnvironmentMetricModifier get() {
        // The two dependencies are wrapped separately, so a modifier that only reads the
        // environment never triggers a UserDetailsProvider lookup.
        return newInstance(DoubleCheck.lazy(userDetailsProvider),
                DoubleCheck.lazy(environmentHandlerProvider));
    }
}
