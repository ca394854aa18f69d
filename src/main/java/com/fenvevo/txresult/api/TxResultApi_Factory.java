/*
 * Supplies TxResultApi instances for dependency injection; one shared factory object is reused,
 * while every get or newInstance call builds a new TxResultApi.
 */
package com.fenvevo.txresult.api;

import inject.InjectProvider;

public final class TxResultApi_Factory implements InjectProvider {
    public static TxResultApi_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static TxResultApi newInstance() {
        return new TxResultApi();
    }

    @Override
    public TxResultApi get() {
        return newInstance();
    }

    /**
     * The holder class defers creating the shared factory until create first reaches getInstance.
     */
    public static final class InstanceHolder {
        private static final TxResultApi_Factory INSTANCE = new TxResultApi_Factory();

        static TxResultApi_Factory getInstance() {
            return INSTANCE;
        }

        private InstanceHolder() {}
    }
}
