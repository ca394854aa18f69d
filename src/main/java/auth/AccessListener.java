/*
 * Callback pair that receives the outcome of an access request.
 */
package auth;

import json.JsonObject2;

public interface AccessListener {
    void onFailure(String tag, int errorCode, int statusCode, JsonObject2 response, Object context);
    void onSuccess(String tag, JsonObject2 response, Object context);
}
