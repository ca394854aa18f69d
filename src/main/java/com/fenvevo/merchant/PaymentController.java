package com.fenvevo.merchant;

import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Which gateway API the payment in progress goes through (card reader unless a screen says
 * otherwise); the checkout sends it with its requests.
 */
public class PaymentController {
    private Directive.Api mApi = Directive.Api.TXGW_CARD_READER;

    public Directive.Api getApi() {
        return mApi;
    }

    public void setApi(Directive.Api api) {
        mApi = api;
    }
}
