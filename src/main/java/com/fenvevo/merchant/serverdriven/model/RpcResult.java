package com.fenvevo.merchant.serverdriven.model;

/**
 * The transaction gateway's answer to a directive: the next screen to show, or, once the payment
 * is done, its transaction code; an error message when the gateway refused the directive.
 */
public class RpcResult {
    private Screen mScreen;
    private String mTransactionCode;
    private String mError;

    public Screen getScreen() {
        return mScreen;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }

    public String getError() {
        return mError;
    }
}
