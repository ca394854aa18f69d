package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 * getState is a pjsip_inv_state value.
 */
public class CallInfo {
    private final int id;
    private final int state;
    private final String remoteUri;
    private final int lastStatusCode;

    CallInfo(int id, int state, String remoteUri, int lastStatusCode) {
        this.id = id;
        this.state = state;
        this.remoteUri = remoteUri;
        this.lastStatusCode = lastStatusCode;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }
}
