/*
 * A singleton one-argument function that marks an accessibility node as a non-clickable TextView.
 * The header view applies it through AccessibilityDelegates.customize in the switch state.
 */
package com.zalsavel.android.qrc.ui.activation;

import android.widget.TextView;

import kotlin.Unit;

import g8.NodeInfoBuilder;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ContentTextAccessibility extends Lambda implements Function1 {

    public static final ContentTextAccessibility INSTANCE = new ContentTextAccessibility();

    public ContentTextAccessibility() {
        super(1);
    }

    public final void configureNode(NodeInfoBuilder customize) {
        customize.setClassName(TextView.class.getName());
        customize.setClickable(false);
    }

    /**
     * Casts its argument, so anything other than a NodeInfoBuilder throws ClassCastException, and
     * it always returns Unit.
     */
    @Override
    public Object invoke(Object o) {
        configureNode((NodeInfoBuilder) o);
        return Unit.INSTANCE;
    }
}
