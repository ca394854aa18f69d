package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

/**
 * The merchant API's reply with the dashboard's one-time token.
 */
public class rpcEventGetDashboardToken extends rpcEvent {
    public rpcEventGetDashboardToken(JSONObject reply) {
        super(reply);
    }

    public String getToken() {
        return getResultObject().optString("token", null);
    }
}
