package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A button of a server-driven screen: its reference, the text shown, whether it can be used, and
 * the directive sent when it is pressed.
 */
public class ButtonData implements Serializable {
    private String mRef;
    private String mName;
    private boolean mDisabled;
    private boolean mApplyValidation;
    private Directive mDirective;

    public String getRef() {
        return mRef;
    }

    public String getName() {
        return mName;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    /** Whether the button is only enabled while the screen's form is valid. */
    public boolean isApplyValidation() {
        return mApplyValidation;
    }

    public Directive getDirective() {
        return mDirective;
    }

    @Override
    public String toString() {
        return mName;
    }
}
