/*
 * Builds MerchantEnvironmentModifier objects with lazily resolved user details and environment
 * handler. Construction stays cheap because get() passes only Dagger Lazy wrappers. Each wrapper
 * resolves its provider on first access and reuses that value afterward.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.UserDetailsProvider;
import com.fenvevo.base.common.environment.EnvironmentHandler;

import inject.InjectProvider;
import dagger.Lazy;
import dagger.internal.DoubleCheck;

public final class MerchantEnvironmentModifier_Factory implements InjectProvider {
    /**
     * This holds the InjectProvider for UserDetailsProvider and is kept for the factory's
     * lifetime.
     */
    private final InjectProvider<UserDetailsProvider> userDetailsProvider;
    private final InjectProvider<EnvironmentHandler> environmentHandlerProvider;

    public MerchantEnvironmentModifier_Factory(
            InjectProvider<UserDetailsProvider> userDetailsProvider,
            InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
        this.userDetailsProvider = userDetailsProvider;
        this.environmentHandlerProvider = environmentHandlerProvider;
    }

    public static MerchantEnvironmentModifier_Factory create(
            InjectProvider<UserDetailsProvider> userDetailsProvider,
            InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
        return new MerchantEnvironmentModifier_Factory(userDetailsProvider,
                environmentHandlerProvider);
    }

    public static MerchantEnvironmentModifier newInstance(
            Lazy<UserDetailsProvider> userDetailsProvider,
            Lazy<EnvironmentHandler> environmentHandler) {
        return new MerchantEnvironmentModifier(userDetailsProvider, environmentHandler);
    }

    @Override
    public MerchantEnvironmentModifier get() {
        // Fresh wrappers are made per call, so two modifiers never share a resolved
        // UserDetailsProvider or EnvironmentHandler through this factory.
        return newInstance(DoubleCheck.lazy(userDetailsProvider),
                DoubleCheck.lazy(environmentHandlerProvider));
    }
}
