/*
 * Sends a JSON body as an HTTP POST through the shared HttpManager and turns the reply into a
 * single AccessListener callback. post builds the request and hands it to a new ResponseHandler.
 * In process, the handler records the HTTP status, parses the body and sets an error code: 16384
 * for a body that is not JSON, and 32768 for no response or a read failure. finish then reports
 * from what process recorded. AuthManager matches those two codes to choose its error messages.
 */
package auth;

import app.callback.HttpManager;
import json.JsonException;
import json.JsonObject2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ApiRequest {
    protected String url;

    protected ApiRequest(String url) {
        this.url = url;
    }

    protected void post(JsonObject2 jsonBody, AccessListener listener, Object context) {
        HttpPost httppost;
        try {
            // The current time as the tcs_ parameter makes every request URL distinct, so a
            // repeated login is not answered from a stored reply.
            httppost = new HttpPost(this.url + "?tcs_=" + Long.toString(System.currentTimeMillis()));
            httppost.setHeader("Cache-Control", "no-cache");
            httppost.setHeader("Content-Type", "application/json");
            StringEntity se = new StringEntity(jsonBody.toString(), "UTF-8");
            httppost.setEntity(se);

            // The tag is always empty here; the context object is passed back to the listener
            // untouched.
            HttpManager.getInstance().execute(httppost, new ResponseHandler("", context, listener));
        } catch (java.nio.charset.UnsupportedCharsetException uee) {
            uee.printStackTrace();
        }
    }


    private class ResponseHandler implements HttpManager.ResponseHandler {
        int statusCode;
        int errorCode;
        String tag;
        AccessListener listener;
        Object context;
        JsonObject2 body;

        public ResponseHandler(String tag, Object context, AccessListener listener) {
            statusCode = 0;
            errorCode = 0;
            this.tag = tag;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int process(HttpResponse response, int result) {
            // A nonzero result or a missing response counts as unreachable (32768), and statusCode
            // stays 0.
            if (result == 0 && response != null) {
                StatusLine statusLine = response.getStatusLine();
                if (statusLine != null) {
                    this.statusCode = statusLine.getStatusCode();
                }

                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    String responseString = out.toString();

                    out.close();
                    body = new JsonObject2(responseString);
                    errorCode = 0;
                } catch (IOException ioe) {
                    errorCode = 32768;
                } catch (JsonException jse) {
                    errorCode = 16384;
                }
            } else {
                errorCode = 32768;
            }

            return errorCode;
        }

        @Override
        public void finish() {
            // A 200 whose body failed to parse still goes to onFailure with 16384; on failure the
            // body can be null.
            if (statusCode == 200 && errorCode == 0) {
                listener.onSuccess(tag, body, context);
            } else {
                listener.onFailure(tag, errorCode, statusCode, body, context);
            }
        }
    }
}
