package standin.meter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for an ELM327 OBD-II adapter plugged into a car: it plays the adapter's end of the
 * Bluetooth serial link (the streams of the socket's other side). Each command line (ended by CR)
 * is answered and closed with the '>' prompt: AT commands with "OK" (a reset with the adapter's
 * name), the vehicle speed request (mode 01, PID 0D) with the speed set by speed(), anything else
 * with "NO DATA".
 */
public class Elm327StandIn implements Runnable {
    private final InputStream fromApp;
    private final OutputStream toApp;
    private volatile int speedKmh;
    private volatile boolean running = true;
    private final Thread thread;

    public Elm327StandIn(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.thread = new Thread(this, "elm327-stand-in");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /** The car now drives at this speed (km/h, 0-255). */
    public void speed(int kmh) {
        this.speedKmh = kmh;
    }

    public void stop() {
        running = false;
        thread.interrupt();
    }

    @Override
    public void run() {
        StringBuilder line = new StringBuilder();
        try {
            while (running) {
                int b = fromApp.read();
                if (b < 0) {
                    return;
                }
                if (b != '\r') {
                    line.append((char) b);
                    continue;
                }
                answer(line.toString().trim().replace(" ", "").toUpperCase(Locale.ROOT));
                line.setLength(0);
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private void answer(String command) throws IOException {
        String reply;
        if (command.equals("ATZ")) {
            reply = "ELM327 v1.5";
        } else if (command.startsWith("AT")) {
            reply = "OK";
        } else if (command.equals("010D")) {
            reply = String.format(Locale.ROOT, "41 0D %02X", speedKmh);
        } else {
            reply = "NO DATA";
        }
        toApp.write((reply + "\r\r>").getBytes(StandardCharsets.US_ASCII));
        toApp.flush();
    }
}
