/*
 * Builds OSUtils objects from two held providers, one for the Android Context and one for
 * ConfigProvider; create() makes a new factory each call, and get() draws both dependencies fresh
 * before construction.
 */
package com.fenvevo.base.common.util;

import android.content.Context;

import com.fenvevo.base.common.config.ConfigProvider;

import inject.InjectProvider;

public final class OSUtils_Factory implements InjectProvider<OSUtils> {
    private final InjectProvider<Context> contextProvider;

    private final InjectProvider<ConfigProvider> configProvider;

    public OSUtils_Factory(InjectProvider<Context> contextProvider, InjectProvider<ConfigProvider> configProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    public static OSUtils_Factory create(InjectProvider<Context> contextProvider, InjectProvider<ConfigProvider> configProvider) {
        return new OSUtils_Factory(contextProvider, configProvider);
    }

    @Override
    public OSUtils get() {
        // Context is fetched before ConfigProvider, matching the OSUtils constructor's argument
        // order; each get() returns a distinct OSUtils.
        return newInstance(contextProvider.get(), configProvider.get());
    }

    public static OSUtils newInstance(Context context, ConfigProvider configProvider) {
        return new OSUtils(context, configProvider);
    }
}
