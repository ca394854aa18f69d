/*
 * Maps the response of a signature prepare request to a SignaturePrepareResponse for a
 * PrepareCallback. It relies on SignatureResponseHandler for reading and status checks. Every
 * failure path reaches callback.onFailure with no details, whether it comes from a bad HTTP
 * result, a null result or a deserialization error.
 */
package dispatch;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.driver.data.signature.SignaturePrepareResponse;

import dispatch.SignatureApi.PrepareCallback;
import dispatch.SignatureApi.SignatureResponseHandler;

import json.JsonObject2;

import java.io.IOException;

class PrepareResponseHandler extends SignatureResponseHandler {
    final PrepareCallback callback;

    PrepareResponseHandler(SignatureApi outer, Object userData, PrepareCallback callback) {
        // Qualified super call binds the inner superclass to the given SignatureApi.
        outer.super(userData);
        this.callback = callback;
    }

    @Override
    public void onFailure(int errorCode, int HttpStatusCode, JsonObject2 result, Object userData) {
        callback.onFailure();
    }

    @Override
    public void onSuccess(JsonObject2 result, Object userData) {
        if (result != null) {
            try {
                // Unlike the metadata handler, the whole top-level JSON object is deserialized.
                SignaturePrepareResponse response = CommonJSONMapper.get().readValue(result.toString(),
                        SignaturePrepareResponse.class);
                callback.onPrepared(response);
                return;
            } catch (IOException e) {
                // Logged only; execution falls through to onFailure.
                e.printStackTrace();
            }
        }
        callback.onFailure();
    }
}
