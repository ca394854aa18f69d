/*
 * Supplies TimestampProvider objects, creating one per get() or newInstance() call, while create()
 * returns a single factory shared through InstanceHolder.
 */
package com.fenvevo.base.common.util;

import inject.InjectProvider;

public final class TimestampProvider_Factory implements InjectProvider<TimestampProvider> {
    @Override
    public TimestampProvider get() {
        return newInstance();
    }

    public static TimestampProvider_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static TimestampProvider newInstance() {
        return new TimestampProvider();
    }

    public static final class InstanceHolder {
        /**
         * Initialized the first time InstanceHolder is used, so every create() call yields this
         * same object.
         */
        private static final TimestampProvider_Factory INSTANCE = new TimestampProvider_Factory();

        private InstanceHolder() {
        }

        static TimestampProvider_Factory getInstance() {
            return INSTANCE;
        }
    }
}
