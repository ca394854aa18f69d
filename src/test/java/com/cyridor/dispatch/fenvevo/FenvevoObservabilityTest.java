/*
 * Checks, under Robolectric, that the SDK's OpenTelemetry wiring exports spans and carries trace
 * context when the remote flags allow it, and stays out of the way when they don't. Each test
 * points the SDK at a loopback HttpServer that serves as both collector and backend, records every
 * request as one line of text, and answers 200 with no body. Tests build the telemetry SDK, the
 * observability wrapper, the login tracer and the OkHttp interceptor by hand, make calls, then
 * inspect the recorded lines. The global OpenTelemetry instance is reset before and after each
 * test, so nothing set globally in one test carries into the next.
 */
package com.cyridor.dispatch.fenvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.analytics.di.HiltOpenTelemetryModule;
import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.observability.ObservabilityWrapperImpl;
import com.fenvevo.base.analytics.observability.exporters.otel.NetworkTracingSpanInterceptor;
import com.fenvevo.base.analytics.observability.exporters.otel.OtelAppConfigurator;
import com.fenvevo.base.analytics.observability.exporters.otel.OtelHttpCustomAttributesExtractor;
import com.fenvevo.base.analytics.observability.exporters.otel.OtelNetworkAttributesMapperImpl;
import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactoryImpl;
import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanControllerImpl;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.identitylib.observability.AuthResult;
import com.fenvevo.merchant.reader.identitylib.observability.AuthType;
import com.fenvevo.merchant.reader.identitylib.observability.LoginTracerImpl;
import com.fenvevo.observabilitylib.ObservabilityFactory;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.sdk.OpenTelemetrySdk;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's observability as its modules set it up: with the remote flags on, a login span is
 * exported over OTLP to the collector (a stand-in on loopback), and the SDK's HTTP client carries
 * the span's trace context to the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenvevoObservabilityTest {
    private HttpServer server;
    /**
     * Filled from the server's handler threads and read from the test thread, hence a thread-safe
     * list; each entry reads "METHOD /path auth=… traceparent=… body=…".
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void startCollector() throws Exception {
        // Port 0 lets the OS pick a free port, which each test reads back through getAddress();
        // the second 0 keeps the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context takes every path that has no more specific context, so OTLP exports and
        // the SDK's own calls both land here.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // Missing headers print as "null". ISO-8859-1 maps each byte to exactly one char, so
            // hex() can later turn the binary export body back into its exact bytes.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " auth=" + exchange.getRequestHeaders().getFirst("Authorization")
                    + " traceparent=" + exchange.getRequestHeaders().getFirst("traceparent")
                    + " body=" + new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
            // A length of -1 sends the 200 with no body, and closing the exchange ends the reply.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        GlobalOpenTelemetry.resetForTest();
    }

    @After
    public void stopCollector() {
        server.stop(0);
        GlobalOpenTelemetry.resetForTest();
    }

    @Test
    public void loginSpanIsExportedAndItsTraceGoesWithTheSdksRequests() throws Exception {
        // The same base URL serves as the collector address and as the backend that the SDK's
        // client calls.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        RemoteConfig remoteConfig = remoteConfig();
        // With both remote flags on, the configurator is expected to yield a real SDK.
        OpenTelemetrySdk sdk = HiltOpenTelemetryModule.Companion.provideTelemetrySDK(
                new OtelAppConfigurator(environment(base), remoteConfig));
        assertNotNull(sdk);
        // The wrapper is initialised before ObservabilityFactory is asked below for the "identity"
        // and "health" providers.
        new ObservabilityWrapperImpl(remoteConfig, new AppConfiguration(false), sdk,
                RuntimeEnvironment.getApplication(), Collections.emptySet()).init();

        // One span controller is handed to both the login tracer and the network interceptor; the
        // test then expects the request's trace id to appear in the exported spans.
        NetworkTracingSpanControllerImpl spans = new NetworkTracingSpanControllerImpl();
        LoginTracerImpl tracer = new LoginTracerImpl(ObservabilityFactory.getProvider("identity"), spans);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds tracing to the builder; with the flags off, the third test expects it to add no
        // interceptor at all.
        new OtelOkhttpFactoryImpl(
                new OtelHttpCustomAttributesExtractor(new OtelNetworkAttributesMapperImpl(Collections.emptySet()), new Gson()),
                remoteConfig, sdk,
                new NetworkTracingSpanInterceptor(spans, sdk, ObservabilityFactory.getProvider("health")))
                .configureOtelInterceptor(builder);

        // The login span is opened before the request, so the request runs while a login trace is
        // in progress.
        tracer.authenticationStarted(AuthType.LOGIN);
        try (Response response = builder.build().newCall(new Request.Builder().url(base + "/token").build()).execute()) {
            assertEquals(200, response.code());
        }
        // Once execute returns, no valid span is current on this thread.
        assertFalse("the request's trace context stays current on the calling thread", Span.current().getSpanContext().isValid());
        // The login span must end before the flush, because only ended spans are handed to the
        // exporter.
        tracer.authenticationFinished(AuthResult.SUCCESS);
        // Waits up to 20 s for pending spans to be posted to /v1/traces.
        sdk.getSdkTracerProvider().forceFlush().join(20, TimeUnit.SECONDS);

        // The /token line is recorded before its 200 is sent, and so before any span could end and
        // be exported; it is entry 0.
        String call = received.get(0);
        // traceparent follows the W3C form version-traceId-spanId-flags, where 00 is version 0 and
        // 01 marks the trace as sampled.
        assertTrue(call, call.startsWith("GET /token") && call.matches(".*traceparent=00-[0-9a-f]{32}-[0-9a-f]{16}-01.*"));
        // (?s) lets .* cross newlines in the body part, leaving just the 32 hex digits of the
        // trace id.
        String traceId = call.replaceAll("(?s).*traceparent=00-([0-9a-f]{32}).*", "$1");
        // orElse("") turns a missing export into a failed assertion with an empty message, rather
        // than an exception.
        String export = received.stream().filter(r -> r.startsWith("POST /v1/traces")).findFirst().orElse("");
        // The collector key from remote config must arrive as Basic authorisation on the export.
        assertTrue(export, export.contains("auth=Basic collector-key"));
        assertTrue(export.contains("auth.login"));
        // The binary export holds the trace id as raw bytes, so the match is made against the
        // body's hex form.
        assertTrue(hex(export).contains(traceId));
        sdk.shutdown().join(5, TimeUnit.SECONDS);
    }

    @Test
    public void aTracedCallThatFailsIsSentOnce() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // This context is more specific than "/", so it takes these calls. It records a fixed line
        // and closes without sending headers, and the client sees the connection end with no
        // reply.
        server.createContext("/reset", exchange -> {
            received.add("GET /reset");
            exchange.close();
        });
        RemoteConfig remoteConfig = remoteConfig();
        OpenTelemetrySdk sdk = HiltOpenTelemetryModule.Companion.provideTelemetrySDK(
                new OtelAppConfigurator(environment(base), remoteConfig));
        new ObservabilityWrapperImpl(remoteConfig, new AppConfiguration(false), sdk,
                RuntimeEnvironment.getApplication(), Collections.emptySet()).init();
        NetworkTracingSpanControllerImpl spans = new NetworkTracingSpanControllerImpl();
        LoginTracerImpl tracer = new LoginTracerImpl(ObservabilityFactory.getProvider("identity"), spans);
        // With OkHttp's own retry off, any second request would have to come from the tracing
        // layer, and the count below would catch it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(false);
        new OtelOkhttpFactoryImpl(
                new OtelHttpCustomAttributesExtractor(new OtelNetworkAttributesMapperImpl(Collections.emptySet()), new Gson()),
                remoteConfig, sdk,
                new NetworkTracingSpanInterceptor(spans, sdk, ObservabilityFactory.getProvider("health")))
                .configureOtelInterceptor(builder);

        tracer.authenticationStarted(AuthType.LOGIN);
        try (Response response = builder.build().newCall(new Request.Builder().url(base + "/reset").build()).execute()) {
            fail("got " + response.code());
        } catch (IOException expected) {
            // the connection was closed without a reply
        }
        tracer.authenticationFinished(AuthResult.ERROR);
        // Only the /reset handler writes exactly "GET /reset", so this counts attempts; a resend
        // would make it 2.
        assertEquals(1, received.stream().filter("GET /reset"::equals).count());
        sdk.shutdown().join(5, TimeUnit.SECONDS);
    }

    @Test
    public void withOpenTelemetryOffTheSdksRequestsGoUntracedAndNothingIsExported() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every boolean answer is false and every other answer is null, so OpenTelemetry and
        // observability both read as off.
        RemoteConfig off = (RemoteConfig) Proxy.newProxyInstance(RemoteConfig.class.getClassLoader(), new Class<?>[]{RemoteConfig.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        OpenTelemetrySdk sdk = HiltOpenTelemetryModule.Companion.provideTelemetrySDK(new OtelAppConfigurator(environment(base), off));
        // With the flags off no SDK is built, and that null is then passed on to the factory and
        // the interceptor.
        assertEquals(null, sdk);

        NetworkTracingSpanControllerImpl spans = new NetworkTracingSpanControllerImpl();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        new OtelOkhttpFactoryImpl(
                new OtelHttpCustomAttributesExtractor(new OtelNetworkAttributesMapperImpl(Collections.emptySet()), new Gson()),
                off, sdk, new NetworkTracingSpanInterceptor(spans, sdk, ObservabilityFactory.getProvider("health")))
                .configureOtelInterceptor(builder);
        // No interceptor is added, so requests go out unchanged.
        assertTrue(builder.interceptors().isEmpty());
        try (Response response = builder.build().newCall(new Request.Builder().url(base + "/token").build()).execute()) {
            assertEquals(200, response.code());
        }
        // Exactly one entry means nothing was posted to a collector.
        assertEquals(1, received.size());
        // With no traceparent header, getFirst returns null, which the handler prints as "null".
        assertTrue(received.get(0), received.get(0).startsWith("GET /token") && received.get(0).contains("traceparent=null"));
    }

    private static String hex(String latin1) {
        StringBuilder out = new StringBuilder();
        for (byte b : latin1.getBytes(StandardCharsets.ISO_8859_1)) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /** The remote values the SDK would fetch: observability and OpenTelemetry on, the collector's key. */
    private static RemoteConfig remoteConfig() {
        // Answers by method name and looks only at the first argument; any other method gets false
        // or null, as in the all-off proxy.
        return (RemoteConfig) Proxy.newProxyInstance(RemoteConfig.class.getClassLoader(), new Class<?>[]{RemoteConfig.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "boolForIdentifier":
                            // Only these two identifiers are true, so every other flag reads as
                            // off.
                            return "open_telemetry_enabled".equals(args[0]) || "observabilitykit_enabled".equals(args[0]);
                        case "cachedStringForIdentifier":
                            // The key the collector's authorisation is built from; every other
                            // cached string is null.
                            return "otel_network_tracing_auth_key".equals(args[0]) ? "collector-key" : null;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    private static EnvironmentHandler environment(String collector) {
        // Only the collector URL is answered. Any other call throws with the method's name, so a
        // new dependency on the environment shows up at once.
        return (EnvironmentHandler) Proxy.newProxyInstance(EnvironmentHandler.class.getClassLoader(), new Class<?>[]{EnvironmentHandler.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getOtelCollectorUrl")) {
                        return collector;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
