package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

/**
 * A payment step sent to the transaction gateway; the handler gets the gateway's answer.
 */
public class PaymentEvent {
    private final RpcEventProgressHelper.RpcEventHandler mEventHandler;

    public PaymentEvent(RpcEventProgressHelper.RpcEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public RpcEventProgressHelper.RpcEventHandler getEventHandler() {
        return mEventHandler;
    }
}
