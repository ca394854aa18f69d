/*
 * An OkHttp interceptor that watches JSON responses from one domain for a server reply that asks
 * for card reader work and a signature screen at once, and reports such replies through LogUtils.
 * It must read the whole body to check it. It then hands back a rebuilt response holding the same
 * bytes, so later readers still get the body. Other responses are returned untouched.
 */
package com.fenvevo.merchant.Network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.fenvevo.merchant.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ScreenAndReaderCommandsInterceptor implements Interceptor {

    private LogUtils mLogUtils;
    /**
     * Matched as a substring of the full request URL, not as an exact host.
     */
    private String mDomain;

    public ScreenAndReaderCommandsInterceptor(String domain) {
        this(new LogUtils(), domain);
    }

    public ScreenAndReaderCommandsInterceptor(LogUtils logUtils, String domain) {
        mLogUtils = logUtils;
        mDomain = domain;
    }

    private boolean isJsonResponse(ResponseBody body) {
        // Any content type whose text contains "json" counts, such as application/json or
        // application/problem+json.
        return body != null && body.contentType() != null && body.contentType().toString().contains("json");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (!request.url().toString().contains(mDomain)) {
            return response;
        }

        ResponseBody body = response.body();

        // Bodies that are not JSON are never read, so they can still be streamed by the caller.
        if (body == null || !isJsonResponse(body)) {
            return response;
        }

        byte[] raw;
        try {
            // A ResponseBody can be consumed only once, so the bytes are kept here and reused for
            // the rebuilt body below.
            raw = body.bytes();
            String string = new String(raw, "UTF-8");
            JsonParser parser = new JsonParser();
            JsonElement element;
            try {
                element = parser.parse(string);
            } catch (JsonParseException e) {
                // Not read as JSON here: the body goes on as it came, for the caller to judge
                element = null;
            }

            // Each step checks the type before casting, so a missing or differently shaped field
            // just skips the log. For example,
            // {"result":{"reader":{"requests":[{}]},"show_screen":"signature_input"}} is logged,
            // but an empty requests array or a show_screen without "signature" is not.
            if (element instanceof JsonObject) {
                JsonElement result = ((JsonObject) element).get("result");

                if (result instanceof JsonObject) {
                    JsonElement reader = ((JsonObject) result).get("reader");
                    if (reader instanceof JsonObject) {
                        JsonElement readerRequests = ((JsonObject) reader).get("requests");
                        if (readerRequests instanceof JsonArray && ((JsonArray) readerRequests).size() > 0) {
                            JsonElement showScreen = ((JsonObject) result).get("show_screen");
                            if (showScreen instanceof JsonPrimitive && showScreen.getAsString().contains("signature")) {

                                JsonObject logMsg = new JsonObject();
                                logMsg.addProperty("url", request.url().toString());
                                logMsg.add("requests", readerRequests);
                                logMsg.addProperty("show_screen", showScreen.getAsString());

                                // Only the URL, the reader requests and the show_screen value are
                                // sent, not the whole body.
                                mLogUtils.logToBackend("Received both reader and signature screen in the same response: " + logMsg);
                            }
                        }
                    }
                }
            }

            // Since we already read the body, we need to create a copy
            return response.newBuilder()
                    .body(ResponseBody.create(body.contentType(), raw))
                    .build();
        } catch (IOException e) {
            // The IOException from reading the body is rethrown unchanged, without a new wrapper.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
