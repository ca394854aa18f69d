/*
 * Supplies NetworkTracingSpanControllerImpl objects through the InjectProvider contract. The
 * controller needs no dependencies, so one shared factory instance in InstanceHolder serves every
 * caller, while each get() still builds a new controller.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.span;

import inject.InjectProvider;

public final class NetworkTracingSpanControllerImpl_Factory implements InjectProvider {
    public static NetworkTracingSpanControllerImpl_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static NetworkTracingSpanControllerImpl newInstance() {
        return new NetworkTracingSpanControllerImpl();
    }

    @Override
    public NetworkTracingSpanControllerImpl get() {
        // Nothing is cached here, so two get() calls return two distinct controllers.
        return newInstance();
    }

    public static final class InstanceHolder {
        private static final NetworkTracingSpanControllerImpl_Factory INSTANCE =
                new NetworkTracingSpanControllerImpl_Factory();

        private InstanceHolder() {}

        static NetworkTracingSpanControllerImpl_Factory getInstance() {
            return INSTANCE;
        }
    }
}
