/*
 * Immutable bus event that bundles a directive, the gateway's checkout data and the handler for
 * the reply; each value is set once in the constructor and only read after that.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * A request to the transaction gateway for the checkout it opened; the handler gets the gateway's
 * answer.
 */
public class TxGwCheckoutDataEvent {
    private final Directive mDirective;
    /**
     * When this is a ResponseProgressHandler, it closes its dialog first, then calls onSuccess or
     * onError depending on whether the reply has an "error" field.
     */
    private final RpcEventProgressHelper.RpcEventHandler mEventHandler;
    /**
     * The same type that rpcEventCheckout builds from a reply's "checkout" object; that getter
     * gives null when the object is absent.
     */
    private final CheckoutResponseData mCheckoutResponseData;

    public TxGwCheckoutDataEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler eventHandler,
                                 CheckoutResponseData checkoutResponseData) {
        mDirective = directive;
        mEventHandler = eventHandler;
        mCheckoutResponseData = checkoutResponseData;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public RpcEventProgressHelper.RpcEventHandler getEventHandler() {
        return mEventHandler;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }
}
