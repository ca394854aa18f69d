package standin.meter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import protocol.S600Codec;

/**
 * Stand-in for a Pulsar 2030 taximeter: it plays the meter's end of the Bluetooth serial link
 * (the streams of the socket's other side), in the same framing as the S600. Every command frame
 * is acknowledged ('p'); a status query ('I') is answered with a status report ('A') and a trip
 * data query ('D') with the full fare report ('K'). hire(), fare() and vacant() change the meter
 * as a driver would and report it at once; a frame is built and written under one lock, so an
 * answer never carries older values than a report written before it.
 */
public class Pulsar2030MeterStandIn implements Runnable {
    public static final int VACANT = 0;
    public static final int HIRED = 1;

    private final InputStream fromApp;
    private final OutputStream toApp;
    private volatile int state = VACANT;
    private volatile int fare;
    private volatile int distance;
    private volatile boolean running = true;
    private final Thread thread;

    public Pulsar2030MeterStandIn(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.thread = new Thread(this, "pulsar2030-stand-in");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public synchronized void hire() {
        state = HIRED;
        fare = 0;
        distance = 0;
        report(statusFrame());
    }

    /** The meter has counted this fare (cents) over this distance (tenths of a kilometre). */
    public synchronized void fare(int fare, int distance) {
        this.fare = fare;
        this.distance = distance;
        report(fareFrame());
    }

    public synchronized void vacant() {
        state = VACANT;
        report(statusFrame());
    }

    public void stop() {
        running = false;
        thread.interrupt();
    }

    @Override
    public void run() {
        try {
            while (running) {
                int b = fromApp.read();
                if (b < 0) {
                    return;
                }
                if (b != S600Codec.STX) {
                    continue;
                }
                int type = fromApp.read();
                int length = fromApp.read() & 0xff;
                for (int i = 0; i < length + 2; i++) {
                    fromApp.read(); // data, check and ETX
                }
                answer((byte) type);
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private synchronized void answer(byte type) {
        if (type == 'Z' || type == 'p') {
            return;
        }
        report(S600Codec.buildFrame((byte) 'p'));
        if (type == 'I') {
            report(statusFrame());
        } else if (type == 'D') {
            report(fareFrame());
        }
    }

    private byte[] statusFrame() {
        return S600Codec.buildDataFrame((byte) 'A', ascii(Integer.toString(state)));
    }

    /** Fare (8), distance (8), tariff (4), duration (8) and a 35 character description. */
    private byte[] fareFrame() {
        return S600Codec.buildDataFrame((byte) 'K', ascii(number(fare, 8) + number(distance, 8) + number(1, 4)
                + number(0, 8) + String.format(Locale.ROOT, "%-35s", "TARIFF 1")));
    }

    private static String number(int value, int width) {
        return String.format(Locale.ROOT, "%0" + width + "d", value);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private synchronized void report(byte[] frame) {
        try {
            toApp.write(frame);
            toApp.flush();
        } catch (IOException e) {
            // the app closed the link
        }
    }
}
