package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A JSON-RPC call to the backend: its method and parameters, and where it goes (the base URL and
 * the API path under it). Each action gets its own id and reads the backend's reply as its own kind
 * of event.
 */
public class rpcAction {
    private static final AtomicInteger sNextId = new AtomicInteger();

    private final String mRpcId = Integer.toString(sNextId.incrementAndGet());
    private final String mMethod;
    private final JSONObject mParams;
    private final String mTargetApi;
    private final String mBaseUrl;

    public rpcAction(String method, JSONObject params, String targetApi, String baseUrl) {
        mMethod = method;
        mParams = params;
        mTargetApi = targetApi;
        mBaseUrl = baseUrl;
    }

    public String getRpcId() {
        return mRpcId;
    }

    public String getMethod() {
        return mMethod;
    }

    /** The parameters, or null when the call has none. */
    public JSONObject jsonObject() {
        return mParams;
    }

    public String getTargetApi() {
        return mTargetApi;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /** The backend's reply to this action as an event. */
    public rpcEvent createEvent(JSONObject reply) {
        return new rpcEvent(reply);
    }
}
