/*
 * A subclass of TxGwCheckoutDataEvent that adds no state; only its own type sets it apart from
 * other checkout-data events.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

public class SendTxGwAdyenStartRequestEvent extends TxGwCheckoutDataEvent {

    public SendTxGwAdyenStartRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler eventHandler, CheckoutResponseData checkoutResponseData) {
        super(directive, eventHandler, checkoutResponseData);
    }

}
