/*
 * Starts a loopback HttpServer before each test with a handler for /geocode/coordinate. The
 * handler records the Authorization header and query string, then replies with the status and body
 * held in fields. lookup points a DirectionsClient at the server's port, sends a reverse geocode
 * request, and pumps the main looper until a callback fires or 10 seconds pass. The tests then
 * check the parsed result or the error status.
 */
package maps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.directions.DirectionsClient;

import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.cyridor.geo.data.MapsProxyMeta;
import com.sun.net.httpserver.HttpServer;

import geocode.GeocodeCallback;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reverse geocoding through DirectionsClient against a loopback stand-in of the maps proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectionsClientGeocodeTest {
    /**
     * The first three fields are written on the server's handler thread. status and reply are
     * volatile because the test thread sets them before lookup and the handler reads them.
     */
    HttpServer server;
    String seenAuth;
    String seenQuery;
    volatile int status = 200;
    volatile String reply = "{\"results\":[{\"place_id\":\"p1\",\"formatted_address\":\"Main Street 1\"}]}";

    /**
     * Filled by the callback. errorStatus stays -1 until onError runs, so a negative value means
     * no error yet.
     */
    MapsServiceResponse result;
    int errorStatus = -1;

    @Before
    public void startProxy() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/geocode/coordinate", ex -> {
            seenAuth = ex.getRequestHeaders().getFirst("Authorization");
            seenQuery = ex.getRequestURI().getQuery();
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front so the response has a fixed length.
            ex.sendResponseHeaders(status, b.length);
            // Closing the body finishes the exchange, which lets the client's read complete.
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
    }

    @After
    public void stopProxy() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private void lookup() throws Exception {
        // The base URL is built from the port the server actually bound.
        DirectionsClient client = new DirectionsClient("http://127.0.0.1:" + server.getAddress().getPort());
        // The positional arguments are latitude, longitude, request metadata, language and token;
        // "tok" should come back as the Bearer header.
        client.requestByLatLng(59.3293, 18.0686, MapsProxyMeta.build("android", "test", 7), "en", "tok",
                new GeocodeCallback() {
                    @Override
                    public void onResult(MapsServiceResponse r) {
                        result = r;
                    }

                    @Override
                    public void onError(int errorCode, int statusCode, String message) {
                        errorStatus = statusCode;
                    }
                });
        // Callbacks are delivered on the main looper, which Robolectric runs only when idled, so
        // the loop idles it every 20 ms until one fires or the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (result == null && errorStatus < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void nearestAddressComesBackWithBearerToken() throws Exception {
        lookup();
        assertEquals("Main Street 1", result.results.get(0).formatted_address);
        assertEquals("Bearer tok", seenAuth);
        // The coordinates are written with six decimals, so 59.3293 becomes 59.329300.
        assertTrue(seenQuery, seenQuery.contains("latlng=59.329300,18.068600"));
    }

    @Test
    public void serverErrorGoesToOnError() throws Exception {
        // Set before lookup so the handler answers with 500 and an empty object.
        status = 500;
        reply = "{}";
        lookup();
        assertEquals(500, errorStatus);
    }
}
