package com.fenvevo.merchant.events;

import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * A checkout screen's button asks for the screen its directive leads to.
 */
public class ShowCheckoutScreenEvent {
    private final Directive mDirective;

    public ShowCheckoutScreenEvent(Directive directive) {
        mDirective = directive;
    }

    public Directive getDirective() {
        return mDirective;
    }
}
