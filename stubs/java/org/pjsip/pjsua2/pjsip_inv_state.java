package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 */
public final class pjsip_inv_state {
    public static final int PJSIP_INV_STATE_NULL = 0;
    public static final int PJSIP_INV_STATE_CALLING = 1;
    public static final int PJSIP_INV_STATE_INCOMING = 2;
    public static final int PJSIP_INV_STATE_EARLY = 3;
    public static final int PJSIP_INV_STATE_CONNECTING = 4;
    public static final int PJSIP_INV_STATE_CONFIRMED = 5;
    public static final int PJSIP_INV_STATE_DISCONNECTED = 6;
}
