/*
 * Supplies ColorProvider objects, with each get() or newInstance() call making a fresh one, while
 * create() gives back one shared provider.
 */
package com.fenvevo.base.common.util;

import inject.InjectProvider;

public final class ColorProvider_Factory implements InjectProvider<ColorProvider> {
    @Override
    public ColorProvider get() {
        return newInstance();
    }

    public static ColorProvider_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static ColorProvider newInstance() {
        return new ColorProvider();
    }

    public static final class InstanceHolder {
        /**
         * Initialized when InstanceHolder is first used, so every create() call returns this one
         * factory.
         */
        private static final ColorProvider_Factory INSTANCE = new ColorProvider_Factory();

        private InstanceHolder() {
        }

        static ColorProvider_Factory getInstance() {
            return INSTANCE;
        }
    }
}
