/*
 * Builds LocaleHelper objects from a UserDetailsProvider obtained through a held provider;
 * create() returns a new factory on every call.
 */
package com.fenvevo.base.common.util;

import com.fenvevo.base.common.config.UserDetailsProvider;

import inject.InjectProvider;

public final class LocaleHelper_Factory implements InjectProvider<LocaleHelper> {
    private final InjectProvider<UserDetailsProvider> userDetailsProvider;

    public LocaleHelper_Factory(InjectProvider<UserDetailsProvider> userDetailsProvider) {
        this.userDetailsProvider = userDetailsProvider;
    }

    public static LocaleHelper_Factory create(InjectProvider<UserDetailsProvider> userDetailsProvider) {
        return new LocaleHelper_Factory(userDetailsProvider);
    }

    @Override
    public LocaleHelper get() {
        // The dependency is fetched anew on each get(), then passed to newInstance().
        return newInstance(userDetailsProvider.get());
    }

    /**
     * Direct construction path for callers that already hold a UserDetailsProvider.
     */
    public static LocaleHelper newInstance(UserDetailsProvider userDetailsProvider) {
        return new LocaleHelper(userDetailsProvider);
    }
}
