/*
 * Turns a signature document upload response into a SignatureMetadata for a MetadataCallback. It
 * uses the shared response parsing of SignatureResponseHandler and only maps the outcome. A
 * success whose "metadata" member is missing or does not deserialize is still reported as
 * onFailure. Error codes and HTTP status are not passed on.
 */
package dispatch;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.driver.data.signature.SignatureMetadata;

import dispatch.SignatureApi.MetadataCallback;
import dispatch.SignatureApi.SignatureResponseHandler;

import json.JsonObject2;

import java.io.IOException;

class MetadataResponseHandler extends SignatureResponseHandler {
    final MetadataCallback callback;

    MetadataResponseHandler(SignatureApi outer, Object userData, MetadataCallback callback) {
        // SignatureResponseHandler is an inner class of SignatureApi, so its constructor must be
        // bound to an enclosing instance.
        outer.super(userData);
        this.callback = callback;
    }

    @Override
    public void onFailure(int errorCode, int HttpStatusCode, JsonObject2 result, Object userData) {
        callback.onFailure();
    }

    @Override
    public void onSuccess(JsonObject2 result, Object userData) {
        try {
            // Only the nested "metadata" object is mapped; if the key is absent the code falls
            // through to onFailure.
            result = result.optObject("metadata");
            if (result != null) {
                SignatureMetadata metadata = CommonJSONMapper.get().readValue(result.toString(), SignatureMetadata.class);
                callback.onMetadata(metadata);
                return;
            }
        } catch (IOException e) {
            // A mapping error is only logged; control continues to the onFailure below.
            e.printStackTrace();
        }
        callback.onFailure();
    }
}
