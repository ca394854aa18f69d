/*
 * Sends one JSON-RPC request per doJSONRequest call as an HTTP POST through OkHttp and turns the
 * reply into a JsonObject2 or a JsonRpcException. The constructor derives a base client once,
 * adding an HTTP proxy in proxy mode; each request then copies that client, picks a read timeout
 * from the URL, service and method, and adds interceptors. Success and each failure branch report
 * to JsonRpcLogger before returning or throwing, and certificate failures also go to analytics.
 * resultIsValidJSON is the check applied to a reply's result member.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import android.os.Build;
import android.text.TextUtils;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.network.LoginInterceptor;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * A JSONRpc Reader client to POST JsonRpc requests over HTTP.
 */

public class JsonRpcHttpReaderClient extends JsonRpcReaderClient {
    /**
     * Read timeout for calls that match no other rule in doJSONRequest: 10000 ms, i.e. 10 seconds;
     * unlike the other branches it is given in milliseconds.
     */
    private final static int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000;
    /**
     * Computed once when the class is initialized, so the SDK-mode check reflects the state at
     * that moment; a later change of mode would not alter this header.
     */
    private static final String USER_AGENT_NAME = (ReaderModuleCoreState.Instance().isSDK() ? "sumupsdk" : "sumup") + "/" + "5.0.4" + " android/" + Build.VERSION.RELEASE;
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final MediaType MEDIA_TYPE_JSON = MediaType.get(CONTENT_TYPE_JSON + "; charset=utf-8");
    private static final String AUTHORIZATION_KEY = "Authorization";
    private static final int JSON_INDENTATION_SPACES = 3;

    private final Analytics mAnalyticsTracker;
    private final ReaderObservabilityAdapterApi mObservabilityAdapter;
    private final JsonRpcLogger mJsonRpcLogger;
    /**
     * Built in the constructor from the injected client; doJSONRequest never changes it and
     * derives a per-call copy instead.
     */
    private final OkHttpClient mHttpClient;
    private final DeviceInformation mDeviceInformation;
    private final EnvironmentHandler mEnvironmentHandler;

    @Inject
    public JsonRpcHttpReaderClient(
        Analytics analyticsTracker,
        ReaderObservabilityAdapterApi observabilityAdapter,
        JsonRpcLogger jsonRpcLogger,
        OkHttpClient httpClient,
        DeviceInformation deviceInformation,
        EnvironmentHandler environmentHandler
    ) {
        mAnalyticsTracker = analyticsTracker;
        mObservabilityAdapter = observabilityAdapter;
        mJsonRpcLogger = jsonRpcLogger;
        mDeviceInformation = deviceInformation;
        mEnvironmentHandler = environmentHandler;

        // newBuilder() keeps the injected client's settings, so the proxy is added on top of them
        // and the injected client itself is left as it was.
        OkHttpClient.Builder newBuilder = httpClient.newBuilder();
        if (ReaderModuleCoreState.isProxyMode()) {
            // Route requests through an HTTP proxy in proxy mode
            int proxyPort = Utils.asInt(StringUtils.getAltString("", "8888"));
            newBuilder.proxy(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("", proxyPort)));
        }
        mHttpClient = newBuilder.build();
    }

    /**
     * Checks whether the "result" of a response is a JSON object, a JSON array, "ok" or a non-null boolean.
     */
    public static boolean resultIsValidJSON(JsonObject2 respMsg) {
        // The result member is read as a string and tried in turn as an object, an array, the
        // literal ok in any case, then a boolean; the first that succeeds returns true. For
        // example a result of [1,2] passes at the array step.
        final String result = jsonUtil.getString(respMsg, "result");
        try {
            new JsonObject2(result);
            return true;
        } catch (JsonException jex) {
            try {
                new JsonArray(result);
                return true;
            } catch (JsonException jex2) {
                if (result.equalsIgnoreCase("ok")) {
                    return true;
                } else {
                    try {
                        // A ClassCastException from the boolean lookup is treated as an invalid
                        // result.
                        return jsonUtil.getBool(respMsg, "result", null) != null;
                    } catch (ClassCastException ex4) {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Posts wireRequest to urlPrefix + service and returns the parsed reply, never null: an
     * unparsable reply, a result member rejected by resultIsValidJSON, status 515, I/O failures
     * and other exceptions all end in a JsonRpcException. method only selects timeouts and
     * interceptors; it is not added to the URL.
     */
    @Override
    public JsonObject2 doJSONRequest(JsonObject2 wireRequest, String service, String method, String urlPrefix, String authCredentials) {

        // A per-call copy, so the timeout and interceptors set below apply only to this request
        // and never pile up on mHttpClient.
        OkHttpClient.Builder httpBuilder = mHttpClient.newBuilder();

        // In SDK mode the client id and version name headers carry fixed values instead of the
        // app's bundle identifier and version name.
        Request.Builder requestBuilder = new Request.Builder()
                .url(urlPrefix + service)
                .addHeader("Content-Type", CONTENT_TYPE_JSON)
                .addHeader("Accept", CONTENT_TYPE_JSON)
                .addHeader("User-Agent", USER_AGENT_NAME)
                .addHeader("x-sumup-device-id", mDeviceInformation.getDeviceId())
                .addHeader("x-sumup-device-model", mDeviceInformation.getDeviceModel())
                .addHeader("x-sumup-device-manufacturer", mDeviceInformation.getDeviceManufacturer())
                .addHeader("x-sumup-device-system-name", mDeviceInformation.getDeviceName())
                .addHeader("x-sumup-device-system-version", mDeviceInformation.getSystemVersion())
                .addHeader("x-sumup-client-id", (ReaderModuleCoreState.Instance().isSDK() ? "com.fenvevo.merchant.reader.sdk" : mDeviceInformation.getBundleIdentifier()))
                .addHeader("x-sumup-client-version-code", Integer.toString(mDeviceInformation.getAppVersionCode()))
                .addHeader("x-sumup-client-version-name", (ReaderModuleCoreState.Instance().isSDK() ? "5.0.4" : mDeviceInformation.getAppVersionName()))
                .addHeader("Accept-Language", Locale.getDefault().toString());

        // The credentials string is sent exactly as passed, with no scheme prefix added; a null
        // value omits the header.
        if (authCredentials != null) {
            requestBuilder.addHeader(AUTHORIZATION_KEY, authCredentials);
        }

        // Send the current order's transaction id along with the request
        final String uniqueTransactionId = OrderModel.Instance().getClientUniqueTransactionId();
        if (!TextUtils.isEmpty(uniqueTransactionId)) {
            requestBuilder = requestBuilder.addHeader("X-Transaction-Id", uniqueTransactionId);
        }

        // The first matching rule wins. Any URL containing the hardware URL gets 60 s whatever the
        // service. Service payment with method getTransactionStatus stops at 20 s before reaching
        // the 160 s rule; other payment methods, or checkout on any service, get 160 s. Example:
        // service auth with method checkout gets 160 s, because the checkout rule is checked
        // before the auth rule.
        if (urlPrefix.contains(mEnvironmentHandler.getHardwareUrl())) {
            // Hardware requests get a longer timeout
            httpBuilder.readTimeout(60, TimeUnit.SECONDS);
        } else if (service.equals("payment") && method.equals("getTransactionStatus")) {
            httpBuilder.readTimeout(20, TimeUnit.SECONDS);
        } else if (service.equals("payment") || method.equals("checkout")) {
            httpBuilder.readTimeout(160, TimeUnit.SECONDS);
        } else if (service.equals("auth")) {
            httpBuilder.readTimeout(20, TimeUnit.SECONDS);
        } else {
            httpBuilder.readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT, TimeUnit.MILLISECONDS);
        }

        // Interceptors run in the order added, so this one runs before LoginInterceptor.
        httpBuilder.addInterceptor(new ScreenAndReaderCommandsInterceptor(mObservabilityAdapter, mEnvironmentHandler.getHardwareUrl()));

        // Only an exact, case-sensitive match on login adds LoginInterceptor.
        if (method.equals("login")) {
            httpBuilder.addInterceptor(new LoginInterceptor());
        }

        OkHttpClient client = httpBuilder.build();

        final String requestDataString = wireRequest.toString();

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, requestDataString);
        Request request = requestBuilder.post(body).build();

        JsonObject2 result = null;
        Exception exceptionCaught = null;
        Class<? extends Exception> exceptionClassCaught = null;
        Integer errorCode = null;
        Response response = null;
        try {
            response = client.newCall(request).execute();

            // Handled before the body is read, so the response is closed here; the thrown
            // JsonRpcException passes through the generic catch unchanged.
            if (response.code() == 515) {
                // Maintenance Mode
                JsonRpcException maintenanceModeException = new JsonRpcException("Server Maintenance");
                errorCode = 515;
                maintenanceModeException.setErrorCode(errorCode);
                mJsonRpcLogger.logCubeResult(urlPrefix, response.code(), wireRequest, null, maintenanceModeException.getErrorCode());
                response.close();
                throw maintenanceModeException;
            }

            String responseString = response.body().string();

            result = null;
            // A parse failure is recorded rather than thrown, so its exception class can be logged
            // below.
            try {
                result = new JsonObject2(responseString);
            } catch (Exception e) {
                exceptionCaught = e;
            }

            // A reply without a result member, such as an error object, skips resultIsValidJSON
            // and is returned as parsed.
            if ((result == null) || (result.has("result") && !resultIsValidJSON(result))) {  // a top level JSON array is not accepted
                // If parsing produced no object but nothing was thrown, JsonException.class is logged as the
                // exception class.
                mJsonRpcLogger.logCubeResultFromJsonResponse(urlPrefix, response.code(), wireRequest, exceptionCaught == null ? JsonException.class : exceptionCaught.getClass(), result);
                throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response));
            }

            mJsonRpcLogger.logCubeResultFromJsonResponse(urlPrefix, response.code(), wireRequest, null, result);

        } catch (IOException ioEx) {
            // A CertificateException nested as the cause, or an SSLException thrown directly, both
            // take the certificate branch; any other IOException, including one from reading the
            // body, takes the plain I/O branch.
            final Throwable cause = ioEx.getCause();
            if (cause instanceof CertificateException || ioEx instanceof SSLException) {
                Log.e("Certificate exception!", ioEx.getClass().getSimpleName());
                String errorTitle = ioEx.getClass().getSimpleName() + ": " + ioEx.getMessage();
                AppMonitoringTracking.trackCertificateExceptionCaught(mAnalyticsTracker, errorTitle);
                JsonRpcException ex = new JsonRpcException(Utils.getString(R.string.sumup_app_certificate_error), ioEx);
                mJsonRpcLogger.logCubeResult(urlPrefix, null, wireRequest, ioEx.getClass(), ex.getErrorCode());
                throw ex;
            } else {
                JsonRpcException ex = new JsonRpcException(Utils.getString(R.string.sumup_error_io), ioEx);
                // Only this branch sets the I/O flag, and it logs the base IOException class
                // rather than the concrete subtype.
                ex.setIOException(true);
                mJsonRpcLogger.logCubeResult(urlPrefix, null, wireRequest, IOException.class, null);
                throw ex;
            }
        } catch (Exception genEx) {
            // JsonRpcExceptions thrown inside the try (status 515 or an invalid reply) were
            // already logged, so they are rethrown as they are instead of being wrapped and logged
            // twice.
            if (genEx instanceof JsonRpcException) {
                throw ((JsonRpcException) genEx);
            }

            // Any other exception is logged by class and wrapped, keeping the original as the
            // cause.
            exceptionClassCaught = genEx.getClass();

            mJsonRpcLogger.logCubeResult(urlPrefix, null, wireRequest, exceptionClassCaught, null);
            throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response), genEx);
        }
        return result; // return the result only if no exception has been thrown
    }
}
