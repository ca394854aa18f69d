package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;

/**
 * Asks for a checkout of the order at the transaction gateway; the handler gets the answer. Extra
 * parameters, when given, go with the request.
 */
public class SendCheckoutRequestEvent {
    private final Directive mDirective;
    private final RpcEventProgressHelper.RpcEventHandler mEventHandler;
    private final Params mParams;

    public SendCheckoutRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler eventHandler, Params params) {
        mDirective = directive;
        mEventHandler = eventHandler;
        mParams = params;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public RpcEventProgressHelper.RpcEventHandler getEventHandler() {
        return mEventHandler;
    }

    public Params getParams() {
        return mParams;
    }
}
