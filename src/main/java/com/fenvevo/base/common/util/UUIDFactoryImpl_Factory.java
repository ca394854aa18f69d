/*
 * Provides UUIDFactoryImpl objects: get() delegates to newInstance(), which constructs a new one
 * every time, and create() returns one shared factory.
 */
package com.fenvevo.base.common.util;

import inject.InjectProvider;

public final class UUIDFactoryImpl_Factory implements InjectProvider<UUIDFactoryImpl> {
    @Override
    public UUIDFactoryImpl get() {
        return newInstance();
    }

    public static UUIDFactoryImpl_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static UUIDFactoryImpl newInstance() {
        return new UUIDFactoryImpl();
    }

    public static final class InstanceHolder {
        /**
         * Set once, when InstanceHolder is first used, and returned unchanged by each
         * getInstance() call.
         */
        private static final UUIDFactoryImpl_Factory INSTANCE = new UUIDFactoryImpl_Factory();

        private InstanceHolder() {
        }

        static UUIDFactoryImpl_Factory getInstance() {
            return INSTANCE;
        }
    }
}
