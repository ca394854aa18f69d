package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * What the SDK's backend asks the app to do when a screen's button or control is used: the action
 * to send back to the transaction gateway and the parameters that go with it.
 */
public class Directive implements Serializable {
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
