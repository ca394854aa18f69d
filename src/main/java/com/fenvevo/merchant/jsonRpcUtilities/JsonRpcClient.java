/*
 * Builds a JSON-RPC 2.0 request object from an rpcAction, passes it to the subclass's
 * doJSONRequest for transport, and returns either the reply or an error object built here with the
 * same id. Callers of callObject get a JSONObject in both cases and tell them apart by whether an
 * "error" member is present.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcProtocol;

import org.json.JSONObject;

public abstract class JsonRpcClient implements rpcProtocol {

    /**
     * Copies id and method from the action and fixes the protocol version. When the action has no
     * parameters, "params" is left out entirely instead of being written as null.
     */
    private static void setJsonRpcActionAttributes(final rpcAction object, final JSONObject dest) {
        jsonUtil.setString(dest, "id", object.getRpcId());
        jsonUtil.setString(dest, "method", object.getMethod());
        jsonUtil.setString(dest, "jsonrpc", "2.0");

        JSONObject jsonParams = object.jsonObject();
        if (jsonParams != null) {
            jsonUtil.setObject(dest, "params", jsonParams);
        }
    }

    /**
     * Sends the action as a JSON-RPC request. A failed request is returned as a JSON-RPC error object.
     */
    public JSONObject callObject(final rpcAction action) {
        JSONObject result = null;
        JSONObject requestObject = new JSONObject();

        setJsonRpcActionAttributes(action, requestObject);

        try {
            result = doJSONRequest(
                    requestObject, action.getTargetApi(), action.getMethod(),
                    action.getBaseUrl());
        } catch (JsonRpcException e) {
            // build an error response in the JSON-RPC error format
            JSONObject error = new JSONObject();
            JSONObject info = new JSONObject();

            jsonUtil.setString(info, "message", e.getMessage());
            jsonUtil.setObject(error, "data", info);
            jsonUtil.setString(error, "message", e.getMessage());
            jsonUtil.setInt(error, "code", e.getErrorCode());
            // isIOException is an extra field beyond the usual error members, so callers can tell
            // transport failures apart from server or parsing failures.
            jsonUtil.setBool(error, "isIOException", e.isIOException());

            // The error reply reuses the request id so the caller can match it to its action, but
            // it carries no "jsonrpc" version field.
            result = new JSONObject();
            jsonUtil.setString(result, "id", action.getRpcId());
            jsonUtil.setObject(result, "error", error);
        }

        return result;
    }

    protected abstract JSONObject doJSONRequest(
            final JSONObject object,
            final String targetApi,
            final String methodName,
            final String baseUrl) throws JsonRpcException;
}
