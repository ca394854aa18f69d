package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

/**
 * The transaction gateway's answer to a request: its result object, or the error it gave.
 */
public class rpcEvent {
    private final JSONObject mResultObject;

    public rpcEvent(JSONObject resultObject) {
        mResultObject = resultObject;
    }

    public JSONObject getResultObject() {
        return mResultObject;
    }

    public boolean isSuccessful() {
        return !mResultObject.has("error");
    }

    /** The gateway's error message, or null when it answered without one. */
    public String getPrintableErrorMessage() {
        return mResultObject.optString("error", null);
    }
}
