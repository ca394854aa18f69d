/*
 * Builds NetworkModifier objects from an Android Context. Each get() reads the Context provider
 * and passes the result straight to a new modifier, with no deferral or caching at this level.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import android.content.Context;

import inject.InjectProvider;

public final class NetworkModifier_Factory implements InjectProvider {
    private final InjectProvider<Context> contextProvider;

    public NetworkModifier_Factory(InjectProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static NetworkModifier_Factory create(InjectProvider<Context> contextProvider) {
        return new NetworkModifier_Factory(contextProvider);
    }

    public static NetworkModifier newInstance(Context context) {
        return new NetworkModifier(context);
    }

    @Override
    public NetworkModifier get() {
        // The Context is resolved on every call, not once for each factory.
        return newInstance(contextProvider.get());
    }
}
