package com.fenvevo.merchant.reader.network;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONObject;

/**
 * The backend's reply with the merchant's reader configuration, as given to a settings update.
 */
public class rpcEventGetReaderConfigurationDetails extends rpcEvent {
    public rpcEventGetReaderConfigurationDetails(JSONObject reply) {
        super(reply);
    }
}
