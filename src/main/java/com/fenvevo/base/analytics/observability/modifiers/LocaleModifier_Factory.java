/*
 * Builds LocaleModifier objects around a LocaleUtils taken from the stored provider. Nothing is
 * deferred: each get() asks the provider for LocaleUtils at once and passes it to a new modifier.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.util.LocaleUtils;

import inject.InjectProvider;

public final class LocaleModifier_Factory implements InjectProvider {
    private final InjectProvider<LocaleUtils> localeUtilsProvider;

    public LocaleModifier_Factory(InjectProvider<LocaleUtils> localeUtilsProvider) {
        this.localeUtilsProvider = localeUtilsProvider;
    }

    public static LocaleModifier_Factory create(InjectProvider<LocaleUtils> localeUtilsProvider) {
        return new LocaleModifier_Factory(localeUtilsProvider);
    }

    public static LocaleModifier newInstance(LocaleUtils localeUtils) {
        return new LocaleModifier(localeUtils);
    }

    @Override
    public LocaleModifier get() {
        // Whether modifiers share one LocaleUtils depends on the provider passed to the factory.
        return newInstance(localeUtilsProvider.get());
    }
}
