/*
 * Builds RegisterModifier objects around a ConfigProvider. The factory stores only the provider,
 * and each get() resolves it at once and hands the result to a new modifier.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.ConfigProvider;

import inject.InjectProvider;

public final class RegisterModifier_Factory implements InjectProvider {
    /**
     * This is a provider that yields ConfigProvider, resolved again on each get(), not a
     * ConfigProvider itself.
     */
    private final InjectProvider<ConfigProvider> configProvider;

    public RegisterModifier_Factory(InjectProvider<ConfigProvider> configProvider) {
        this.configProvider = configProvider;
    }

    public static RegisterModifier_Factory create(InjectProvider<ConfigProvider> configProvider) {
        return new RegisterModifier_Factory(configProvider);
    }

    public static RegisterModifier newInstance(ConfigProvider configProvider) {
        return new RegisterModifier(configProvider);
    }

    @Override
    public RegisterModifier get() {
        return newInstance(configProvider.get());
    }
}
