package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * What the SDK's backend asks the app to do when a screen's button or control is used: the action
 * to send back to the transaction gateway and the parameters that go with it.
 */
public class Directive implements Serializable {
    /** Opens a checkout at the transaction gateway for the order (its answer brings the key card data is sent with). */
    public static final Directive SEND_TXGW_CHECKOUT = new Directive("txgw_checkout", null);

    /** The gateway API a payment goes through. */
    public enum Api {
        TXGW_CARD_READER,
        TXGW_MANUAL_ENTRY
    }

    private String mAction;
    private Params mParams;

    public Directive() {
    }

    public Directive(String action, Params params) {
        mAction = action;
        mParams = params;
    }

    public String getAction() {
        return mAction;
    }

    public Params getParams() {
        return mParams;
    }
}
