/*
 * Zero-argument lambda, identical in behaviour to NodeProviderInitializer: invoking it looks up a
 * NodeProvider in the stored DependencyScope with the stored parameters. The three-argument
 * AccessibilityHelperView constructor uses it for its lazy provider.
 */
package com.zalsavel.payments.android.models.view;

import ek.DependencyScope;
import ek.TypeReference;

import ha.NodeProvider;

import ol.PinpadCallback;

import kotlin.jvm.internal.Lambda;

public final class NodeProviderInitializerAlt extends Lambda implements PinpadCallback {
    public final DependencyScope scope;
    public final PinpadCallback parameters;

    public NodeProviderInitializerAlt(DependencyScope dependencyScope, PinpadCallback parameters) {
        super(0);
        this.scope = dependencyScope;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        return this.scope.get(new TypeReference<>(NodeProvider.class), this.parameters);
    }
}
