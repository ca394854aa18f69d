/*
 * Provides BitmapUtils objects: get() and newInstance() construct a new one per call, and create()
 * returns a single shared provider.
 */
package com.fenvevo.base.common.util;

import inject.InjectProvider;

public final class BitmapUtils_Factory implements InjectProvider<BitmapUtils> {
    @Override
    public BitmapUtils get() {
        return newInstance();
    }

    public static BitmapUtils_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static BitmapUtils newInstance() {
        return new BitmapUtils();
    }

    public static final class InstanceHolder {
        /**
         * Built once, when the holder class is first used, so create() returns this same object
         * every time.
         */
        private static final BitmapUtils_Factory INSTANCE = new BitmapUtils_Factory();

        private InstanceHolder() {
        }

        static BitmapUtils_Factory getInstance() {
            return INSTANCE;
        }
    }
}
