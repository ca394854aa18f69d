/*
 * Provides LocaleUtils objects: newInstance() and get() construct one per call, and create()
 * returns a single shared factory.
 */
package com.fenvevo.base.common.util;

import inject.InjectProvider;

public final class LocaleUtils_Factory implements InjectProvider<LocaleUtils> {
    @Override
    public LocaleUtils get() {
        return newInstance();
    }

    public static LocaleUtils_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static LocaleUtils newInstance() {
        return new LocaleUtils();
    }

    public static final class InstanceHolder {
        /**
         * Created once, on first use of InstanceHolder, and shared by every create() caller.
         */
        private static final LocaleUtils_Factory INSTANCE = new LocaleUtils_Factory();

        private InstanceHolder() {
        }

        static LocaleUtils_Factory getInstance() {
            return INSTANCE;
        }
    }
}
