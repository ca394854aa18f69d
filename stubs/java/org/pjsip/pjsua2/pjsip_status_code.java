package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 */
public final class pjsip_status_code {
    public static final int PJSIP_SC_RINGING = 180;
    public static final int PJSIP_SC_OK = 200;
    public static final int PJSIP_SC_MOVED_TEMPORARILY = 302;
    public static final int PJSIP_SC_BUSY_HERE = 486;
    public static final int PJSIP_SC_DECLINE = 603;
}
