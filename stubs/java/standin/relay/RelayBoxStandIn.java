package standin.relay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Bluetooth relay box (the dongle that switches a vehicle's roof light or meter
 * relay): it plays the box's end of the serial link (the stream of what the app writes to the
 * socket) and keeps every byte of the relay commands it is sent.
 */
public class RelayBoxStandIn implements Runnable {
    private final InputStream fromApp;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Thread thread;

    public RelayBoxStandIn(InputStream fromApp) {
        this.fromApp = fromApp;
        this.thread = new Thread(this, "relay-box-stand-in");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[256];
        while (true) {
            int n;
            try {
                n = fromApp.read(buffer);
            } catch (IOException e) {
                // a pipe whose writing thread has ended reports so until a new write comes
                try {
                    Thread.sleep(20);
                } catch (InterruptedException stop) {
                    return;
                }
                continue;
            }
            if (n < 0) {
                return;
            }
            synchronized (this) {
                received.write(buffer, 0, n);
            }
        }
    }

    /** Every byte the app has sent, in order. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public void stop() {
        thread.interrupt();
    }
}
