package com.fenvevo.merchant.Network;

import com.fenvevo.merchant.Network.rpcActions.rpcAction;

import org.json.JSONObject;

/**
 * Sends an action to the backend and gives its JSON-RPC reply (an error reply when it failed).
 */
public interface rpcProtocol {
    JSONObject callObject(rpcAction action);
}
