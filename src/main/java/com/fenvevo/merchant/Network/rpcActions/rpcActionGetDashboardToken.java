package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDashboardToken;

import org.json.JSONObject;

/**
 * Asks the merchant API for a one-time token that signs the merchant in to the web dashboard.
 */
public class rpcActionGetDashboardToken extends rpcAction {
    public rpcActionGetDashboardToken() {
        super("get_dashboard_token", null, "merchant", CoreState.getApiUrl());
    }

    @Override
    public rpcEvent createEvent(JSONObject reply) {
        return new rpcEventGetDashboardToken(reply);
    }
}
