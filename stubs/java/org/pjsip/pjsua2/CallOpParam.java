package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 */
public class CallOpParam {
    private int statusCode;
    private final CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public CallSetting getOpt() {
        return opt;
    }
}
