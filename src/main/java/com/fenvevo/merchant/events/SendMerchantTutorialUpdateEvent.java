package com.fenvevo.merchant.events;

import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;

/**
 * A merchant's choice on a checkout screen's switch, sent to the backend with the switch's
 * directive; the handler, when given, follows the request's progress.
 */
public class SendMerchantTutorialUpdateEvent {
    private final Directive mDirective;
    private final Object mEventHandler;
    private final Params mParams;

    public SendMerchantTutorialUpdateEvent(Directive directive, Object eventHandler, Params params) {
        mDirective = directive;
        mEventHandler = eventHandler;
        mParams = params;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public Object getEventHandler() {
        return mEventHandler;
    }

    public Params getParams() {
        return mParams;
    }
}
