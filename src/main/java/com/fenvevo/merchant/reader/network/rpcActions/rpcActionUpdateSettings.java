/*
 * Builds the JSON-RPC call that changes one merchant setting and turns its reply into a reader
 * configuration event. Feature and setting are kept beside the params so a caller can apply the
 * change locally once the backend accepts it.
 */
package com.fenvevo.merchant.reader.network.rpcActions;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEventGetReaderConfigurationDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the merchant API to change one of the merchant's settings; the reply is the reader
 * configuration.
 */
public class rpcActionUpdateSettings extends rpcAction {
    private final String mFeature;
    private final String mSetting;

    /**
     * Private, so each instance comes from changeFeatureSetting with params that match its fields;
     * the API URL is read from CoreState here.
     */
    private rpcActionUpdateSettings(String feature, String setting, JSONObject params) {
        super("update_settings", params, "merchant", CoreState.getApiUrl());
        mFeature = feature;
        mSetting = setting;
    }

    /** Sets the feature of the given name to the given setting. */
    public static rpcActionUpdateSettings changeFeatureSetting(String feature, String setting) {
        try {
            // For feature reader_payment and setting ON:
            // {"feature_settings":{"reader_payment":"ON"}}.
            JSONObject params = new JSONObject().put("feature_settings", new JSONObject().put(feature, setting));
            return new rpcActionUpdateSettings(feature, setting, params);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getFeature() {
        return mFeature;
    }

    public String getSetting() {
        return mSetting;
    }

    @Override
    public rpcEvent createEvent(JSONObject reply) {
        return new rpcEventGetReaderConfigurationDetails(reply);
    }
}
