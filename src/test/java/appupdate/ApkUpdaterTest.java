/*
 * Runs ApkUpdater against a loopback HTTP server serving a body that is not a valid package. It
 * waits for the updater's worker thread to finish and checks that no activity was started
 * afterwards.
 */
package appupdate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update download is handed to the installer only when it is signed like this app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkUpdaterTest {

    @Test
    public void packageNotSignedLikeTheAppIsNotInstalled() throws Exception {
        // Binds to loopback on a free port for this test only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            byte[] body = "not a package signed by us".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ApkUpdater.startUpdate(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            // startUpdate works on the static worker thread; joining for up to ten seconds and
            // then checking it has ended ensures the download and its check are over before the
            // assertion.
            ApkUpdater.worker.join(10_000);
            assertFalse(ApkUpdater.worker.isAlive());

            // No started activity means no installer intent was sent.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }
}
