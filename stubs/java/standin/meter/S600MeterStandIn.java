package standin.meter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import protocol.S600Codec;

/**
 * Stand-in for a Centrodyne S600 taximeter: it plays the meter's end of the Bluetooth serial
 * link (the streams of the socket's other side). Every command frame is acknowledged ('p');
 * a status query ('I') is answered with a status report ('A'), a trip data query ('D') with the
 * trip totals ('K') and a settings query ('R') with the statistics report ('R', kilometres).
 * hire(), fare() and vacant() change the meter as a driver would and report it at once.
 */
public class S600MeterStandIn implements Runnable {
    public static final int VACANT = 0;
    public static final int HIRED = 1;

    private final InputStream fromApp;
    private final OutputStream toApp;
    private volatile int state = VACANT;
    private volatile int fare;
    private volatile int distance;
    private volatile boolean running = true;
    private final Thread thread;

    public S600MeterStandIn(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.thread = new Thread(this, "s600-stand-in");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public synchronized void hire() {
        state = HIRED;
        fare = 0;
        distance = 0;
        report(statusFrame());
    }

    /** The meter has counted this fare (cents) over this distance (tenths of a unit). */
    public synchronized void fare(int fare, int distance) {
        this.fare = fare;
        this.distance = distance;
        report(totalsFrame());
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
        byte[] header = new byte[3];
        try {
            while (running) {
                int b = fromApp.read();
                if (b < 0) {
                    return;
                }
                if (b != S600Codec.STX) {
                    continue;
                }
                header[0] = (byte) b;
                header[1] = (byte) fromApp.read();
                header[2] = (byte) fromApp.read();
                int length = header[2] & 0xff;
                for (int i = 0; i < length + 2; i++) {
                    fromApp.read(); // data, check and ETX
                }
                answer(header[1]);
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
        switch (type) {
            case 'I':
                report(statusFrame());
                break;
            case 'D':
                report(totalsFrame());
                break;
            case 'R':
                report(S600Codec.buildDataFrame((byte) 'R', digits("1" + number(0, 10) + number(0, 10) + number(0, 10)
                        + number(0, 10) + number(0, 10) + number(0, 10))));
                break;
        }
    }

    private byte[] statusFrame() {
        return S600Codec.buildDataFrame((byte) 'A', digits(state + "1" + number(0, 5) + number(distance, 4)));
    }

    private byte[] totalsFrame() {
        return S600Codec.buildDataFrame((byte) 'K', digits(number(0, 8) + number(fare, 8) + number(distance, 4)
                + number(0, 8) + number(0, 8)));
    }

    private static String number(int value, int width) {
        return String.format(Locale.ROOT, "%0" + width + "d", value);
    }

    private static byte[] digits(String text) {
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
