/*
 * Builds a JSON-RPC 2.0 request object from an rpcAction and passes it to the subclass's
 * doJSONRequest. The action's target API, method, base URL and formatted auth token are passed
 * along with it, and the subclass does the actual transport. If the transport throws
 * JsonRpcException, callObject does not rethrow it. Instead it returns an error-shaped response
 * with the same id, so every caller gets a JsonObject2 back either way.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcProtocol;

import json.JsonObject2;

public abstract class JsonRpcReaderClient implements rpcProtocol {

  private static void setJsonRpcActionAttributes(rpcAction action, JsonObject2 json) {
    jsonUtil.setString(json, "id", action.getRpcId());
    jsonUtil.setString(json, "method", action.getMethod());
    jsonUtil.setString(json, "jsonrpc", "2.0");

    JsonObject2 params = action.jsonObject();
    // When the action returns no params object, the "params" key is left out rather than written
    // as null.
    if (params != null) {
      jsonUtil.setObject(json, "params", params);
    }
  }

  /**
   * Runs the whole round trip: build the envelope, send it, and on JsonRpcException build a
   * substitute response.
   */
  public JsonObject2 callObject(rpcAction action) {
    final JsonObject2 json = new JsonObject2();
    JsonRpcReaderClient.setJsonRpcActionAttributes(action, json);

    try {
      return doJSONRequest(
        json,
        action.getTargetApi(),
        action.getMethod(),
        action.getBaseUrl(),
        action.getFormattedAuthToken()
      );

    } catch (JsonRpcException e) {
      // The exception message is stored twice, at error.message and error.data.message.
      // isIOException lets callers tell transport failures apart from other errors.
      JsonObject2 error = new JsonObject2();
      JsonObject2 data = new JsonObject2();
      jsonUtil.setString(data, "message", e.getMessage());
      jsonUtil.setObject(error, "data", data);
      jsonUtil.setString(error, "message", e.getMessage());
      jsonUtil.setInt(error, "code", e.getErrorCode());
      jsonUtil.setBool(error, "isIOException", e.isIOException());
      JsonObject2 response = new JsonObject2();
      // The error response has no "result" member, only "id" and "error".
      jsonUtil.setString(response, "id", action.getRpcId());
      jsonUtil.setObject(response, "error", error);
      return response;
    }
  }

  /**
   * Implementations return the parsed response. Any failure they want turned into an error object
   * must be thrown as JsonRpcException.
   */
  public abstract JsonObject2 doJSONRequest(
    JsonObject2 json,
    String api,
    String method,
    String baseUrl,
    String authToken
  );
}
