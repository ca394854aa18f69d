package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * An on/off control of a server-driven screen: its reference, text and starting value, and the
 * directive sent when it changes.
 */
public class SwitchControl implements Serializable {
    private String mRef;
    private String mText;
    private boolean mDefaultValue;
    private Directive mDirective;

    public String getRef() {
        return mRef;
    }

    public String getText() {
        return mText;
    }

    public boolean getDefaultValue() {
        return mDefaultValue;
    }

    public Directive getDirective() {
        return mDirective;
    }
}
