/*
 * Exercises ApiHttpClient end to end over a real OkHttp client against an in-process JDK HTTP
 * server bound to loopback. Each test starts a server with an echo route and a route that always
 * answers 503. It builds a client whose URL provider prefixes the server's base address and counts
 * invalidate calls, then posts JSON through the asynchronous callback API and waits on a latch for
 * the answer. The tests check the request's method, body and content type as the server saw them,
 * and that a server error reaches the caller and invalidates the service URL once.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalsavel.android.auth.okhttp.OkHttpClientAdapterKt;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SDK's API client over an OkHttp client, against a server on loopback. */
public class ApiHttpClientTest {

    /**
     * Created before each test and stopped after it, so each test gets its own server; port 0 asks
     * the OS for any free port.
     */
    private HttpServer server;
    /**
     * Counts calls to the URL provider's invalidate; JUnit makes a new test instance per test, so
     * each test starts from zero.
     */
    private final AtomicInteger invalidations = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                // The reply folds the method, the raw body and the Content-Type header into one
                // string, so a single equality check covers all three.
                body = ("got " + exchange.getRequestMethod() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        + " as " + exchange.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8);
            }
            // Passing the exact length sends a fixed Content-Length, and the headers must go out
            // before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/down", exchange -> {
            byte[] body = "maintenance".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ApiClient client() {
        // Every path the client resolves is appended to this loopback base, for example "/echo"
        // becomes the base plus "/echo".
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ServiceUrlProvider urls = new ServiceUrlProvider() {
            @Override
            public String resolveUrl(String path) {
                return base + path;
            }

            @Override
            public void invalidate() {
                invalidations.incrementAndGet();
            }
        };
        OkHttpClient okHttp = new OkHttpClient();
        return new ApiHttpClient(urls, OkHttpClientAdapterKt.asHttpClient(okHttp),
                new InMemoryCookieJar(), "api");
    }

    /**
     * Blocks until one of the callbacks fires; on failure the latch is released but the result
     * stays null, so the caller gets null instead of a response.
     */
    private ApiClient.Response2 post(String path) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiClient.Response2> result = new AtomicReference<>();
        client().postJson(path, "{\"a\":1}", new ApiClient.Callback2() {
            @Override
            public void onResponse(ApiClient.Response2 response) {
                result.set(response);
                done.countDown();
            }

            @Override
            public void onFailure(IOException error) {
                done.countDown();
            }
        });
        // Fails the test if neither callback arrives within ten seconds; the answer may come on
        // another thread, hence the latch and the atomic reference.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void jsonIsPostedAndTheAnswerReturned() throws Exception {
        ApiClient.Response2 response = post("/echo");

        assertTrue(response.isSuccessful());
        assertEquals("got POST {\"a\":1} as application/json; charset=\"UTF-8\"", response.getBody());
        // A successful answer must leave the service URL alone.
        assertEquals(0, invalidations.get());
    }

    @Test
    public void serverErrorInvalidatesTheServiceUrl() throws Exception {
        ApiClient.Response2 response = post("/down");

        assertFalse(response.isSuccessful());
        assertEquals(503, response.getCode());
        // The expected message equals the body text the handler wrote for 503.
        assertEquals("maintenance", response.getMessage());
        // One 503 answer leads to exactly one invalidate call.
        assertEquals(1, invalidations.get());
    }
}
