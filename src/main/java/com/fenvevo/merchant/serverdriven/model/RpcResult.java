package com.fenvevo.merchant.serverdriven.model;

/**
 * The result of the transaction gateway's answer to a directive: the next screen to show, or, once
 * the payment is done, its transaction code.
 */
public class RpcResult {
    private Screen mScreen;
    private String mTransactionCode;

    public Screen getScreen() {
        return mScreen;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }
}
