/*
 * Sends JSON-RPC requests as HTTP POSTs through OkHttp and turns status, transport and body
 * failures into JsonRpcException for the base class to wrap. Each call derives a fresh client from
 * the one built in the constructor, so per-call read timeouts and the interceptor stay local to
 * that call. Once the call returns, the elapsed time is reported to the injected tracker under a
 * backend name taken from the host. Before a reply is returned, any "result" member is checked
 * against a set of accepted shapes.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JsonRpcHttpClient extends JsonRpcClient {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String USER_AGENT_NAME = (CoreState.isSDK() ? "sumupsdk" : "sumup") +
        "/3.2.2" + " android/" + Build.VERSION.RELEASE;
    /**
     * In milliseconds, unlike the second-based timeouts in doJSONRequest; used for any request
     * that matches none of the special cases.
     */
    private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000;
    private static final int JSON_INDENTATION_SPACES = 3;

    /**
     * Set by the member injector only after the constructor runs, so it is still null during
     * construction.
     */
    @Inject EventTracker mTracker;

    private final OkHttpClient mHttpClient;

    @Inject
    public JsonRpcHttpClient(OkHttpClient okHttpClient) {
        // Works on a builder copy of the injected client, so the proxy setting applies only to
        // this instance's client.
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        if (CoreState.isProxyMode()) {
            int port = Utils.asInt(StringUtils.getAltString("", "8888"));
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("", port)));
        }
        mHttpClient = builder.build();
    }

    private static String getBackendFromUri(URI uri) {
        if (uri == null) {
            return null;
        }

        String backend;
        String[] parts = uri.getHost().split("\\.");
        if (parts.length >= 2) {
            if (!TextUtils.isDigitsOnly(parts[0])) {
                backend = parts[0].toLowerCase(Locale.ENGLISH);
            } else {
                backend = null;
            }
        } else {
            backend = null;
        }

        return backend;
    }

    /**
     * Checks whether the "result" field holds a JSON object, a JSON array, "ok" or a boolean.
     */
    protected static boolean resultIsValidJSON(JSONObject jsonResponse) {
        // Tries four checks in turn: parse the value as a JSON object, then as an array, then
        // compare it to "ok" ignoring case, then read it as a boolean. For example, "[1,2]" fails
        // the object parse and passes the array parse. A null boolean read or a ClassCastException
        // returns false.
        String result = jsonUtil.getString(jsonResponse, "result");

        try {
            new JSONObject(result);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(result);
                return true;
            } catch (JSONException e1) {
                if (result.equalsIgnoreCase("ok")) {
                    return true;
                }

                try {
                    Boolean value = jsonUtil.getBool(jsonResponse, "result", null);
                    if (value != null) {
                        return true;
                    }
                } catch (ClassCastException e2) {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    protected JSONObject doJSONRequest(
            final JSONObject object,
            final String targetApi,
            final String methodName,
            final String baseUrl) throws JsonRpcException {
        // Per-call builder taken from the constructor's client, so the timeout and interceptor
        // changed below never reach the shared client.
        OkHttpClient.Builder builder = mHttpClient.newBuilder();

        Request.Builder request = new Request.Builder().url(baseUrl + targetApi)
                .header("Content-Type", CONTENT_TYPE_JSON)
                .header("Accept", CONTENT_TYPE_JSON)
                .header("User-Agent", USER_AGENT_NAME)
                .header("Accept-Language", Locale.getDefault().toString());

        final String clientUniqueTransactionId =
            OrderModel.Instance().getClientUniqueTransactionId();
        // The transaction id header is only sent when the order model has a non-empty id.
        if (!TextUtils.isEmpty(clientUniqueTransactionId)) {
            request = request.header("X-Transaction-Id", clientUniqueTransactionId);
        }

        // Order matters here: a gateway URL takes priority over the API name. A "payment" call
        // sent to the gateway therefore gets 300 s, not 160 s.
        if (baseUrl.contains(CoreState.getApiTransactionGatewayUrl())) {
            builder.readTimeout(300, TimeUnit.SECONDS);
        } else if (targetApi.equals("payment") || methodName.equals("checkout")) {
            builder.readTimeout(160, TimeUnit.SECONDS);
        } else if (targetApi.equals("auth")) {
            builder.readTimeout(20, TimeUnit.SECONDS);
        } else {
            builder.readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT, TimeUnit.MILLISECONDS);
        }

        //add the interceptor to the client builder.
        builder.addInterceptor(new ScreenAndReaderCommandsInterceptor(
                CoreState.getApiTransactionGatewayUrl()));

        // Built fresh for each request, with the chosen timeout and the interceptor configured for
        // the gateway URL.
        OkHttpClient client = builder.build();

        String jsonBody = object.toString();

        request = request.post(RequestBody.create(MEDIA_TYPE_JSON, jsonBody));

        String string;
        try {
            Request requestBuild = request.build();
            URI requestUri = requestBuild.url().uri();

            // elapsedRealtime is monotonic, so the measured duration is not thrown off by
            // wall-clock changes during the call.
            final long timestampBeforeRequest = SystemClock.elapsedRealtime();

            Response httpResponse = client.newCall(requestBuild).execute();
            final long timestampAfterRequest = SystemClock.elapsedRealtime();
            final long radioDuration =
                    timestampAfterRequest - timestampBeforeRequest;
            //track the time here...
            final String backend = getBackendFromUri(requestUri);
            // Timing is reported only when a backend name could be derived, so IP-address and
            // single-label hosts are never tracked.
            if (backend != null) {
                mTracker.networkTiming(
                        radioDuration,
                        "rpc",
                        backend,
                        methodName);
            }

            // Status 515 counts as server maintenance. The response is closed because its body is
            // never read, and code 515 reaches the error object that callObject builds. The
            // generic catch below rethrows this exception unchanged.
            if (httpResponse.code() == 515) {
                httpResponse.close();
                JsonRpcException maintenanceModeException = new JsonRpcException("Server Maintenance");
                maintenanceModeException.setErrorCode(515);
                throw maintenanceModeException;
            }

            // Any other status, error codes included, goes on to body parsing. A non-JSON body
            // raises JSONException, which is mapped below to the unexpected-response error.
            string = httpResponse.body().string();

            JSONObject result = new JSONObject(string);
            // Replies without "result", such as JSON-RPC error replies, are returned without the
            // shape check.
            if (result.has("result")) {
                boolean isValid = resultIsValidJSON(result);
                if (isValid == false) {
                    throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response));
                }
            }

            return result;
        } catch (final IOException e) {
            // SSLException is an IOException, so it has to be singled out inside this catch. It
            // gets code 8 and the outdated-app message, and the IO flag is not set.
            if (e instanceof SSLException) {
                Log.e("Certificate exception!", e);
                JsonRpcException ex = new JsonRpcException(Utils.getString(R.string.sumup_app_outdated), e);
                ex.setErrorCode(8);
                throw ex;
            }

            // Other I/O failures set the flag that callObject copies into "isIOException".
            JsonRpcException rpcException = new JsonRpcException(Utils.getString(R.string.sumup_error_io), e);
            rpcException.setIOException(true);
            throw rpcException;
        } catch (final Exception e) {
            JsonRpcException rpcException;
            // Errors already thrown in the try, such as the maintenance and invalid-result errors,
            // pass through unchanged. Anything else becomes an unexpected-response error that
            // keeps the cause.
            if (e instanceof JsonRpcException) {
                rpcException = (JsonRpcException) e;
            } else {
                rpcException = new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response), e);
            }
            throw rpcException;

        }

    }
}
