/*
 * Supplies a fresh UriUtils on each get() or newInstance() call; create() always returns the one
 * factory held by InstanceHolder.
 */
package com.fenvevo.base.common.util;

import inject.InjectProvider;

public final class UriUtils_Factory implements InjectProvider<UriUtils> {
    @Override
    public UriUtils get() {
        return newInstance();
    }

    public static UriUtils_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static UriUtils newInstance() {
        return new UriUtils();
    }

    public static final class InstanceHolder {
        /**
         * Initialized on first use of the holder class, so it is created only once.
         */
        private static final UriUtils_Factory INSTANCE = new UriUtils_Factory();

        private InstanceHolder() {
        }

        static UriUtils_Factory getInstance() {
            return INSTANCE;
        }
    }
}
