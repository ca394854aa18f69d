package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

/**
 * The backend's JSON-RPC reply to a request: its result object, or the error it gave.
 */
public class rpcEvent {
    private final JSONObject mReply;

    public rpcEvent(JSONObject reply) {
        mReply = reply;
    }

    /** The reply's result (empty when it has none). */
    public JSONObject getResultObject() {
        JSONObject result = mReply.optJSONObject("result");
        return result != null ? result : new JSONObject();
    }

    public boolean isSuccessful() {
        return !mReply.has("error");
    }

    /** The error's message, or null when the reply has no error. */
    public String getPrintableErrorMessage() {
        JSONObject error = mReply.optJSONObject("error");
        return error == null ? null : error.optString("message", null);
    }
}
