package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * How a field's input is checked: the pattern the whole input (spaces removed) must match, and the
 * message shown when it doesn't.
 */
public class Validation implements Serializable {
    private String mRegex;
    private String mErrorMessage;

    public String getRegex() {
        return mRegex;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
