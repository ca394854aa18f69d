/*
 * Immutable carrier for a manual card entry, posted on the bus; the checkout activity turns it
 * into a gateway request, run off the main thread, and gives the reply to the handler on the main
 * thread.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Sends the card details typed in (encrypted with the checkout's key) for the checkout opened; the
 * handler gets the gateway's answer.
 */
public class SendManualEntryRequestEvent {
    /**
     * Sent unchanged as the request's "card" parameter.
     */
    private final String mRequestData;
    /**
     * Must not be null: its checkout id becomes the "checkout_id" parameter, read without a null
     * check.
     */
    private final CheckoutResponseData mCheckoutResponseData;
    /**
     * May be null; the request then goes out under the "manual_entry" method, with no directive
     * parameters copied.
     */
    private final Directive mDirective;
    private final RpcEventProgressHelper.RpcEventHandler mEventHandler;

    public SendManualEntryRequestEvent(String requestData, CheckoutResponseData checkoutResponseData,
                                       Directive directive, RpcEventProgressHelper.RpcEventHandler eventHandler) {
        mRequestData = requestData;
        mCheckoutResponseData = checkoutResponseData;
        mDirective = directive;
        mEventHandler = eventHandler;
    }

    public String getRequestData() {
        return mRequestData;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public RpcEventProgressHelper.RpcEventHandler getEventHandler() {
        return mEventHandler;
    }
}
