/*
 * Base class for meter drivers that never touch the hardware link directly. Connecting,
 * disconnecting and sending command bytes each become a local broadcast: "meter.connect",
 * "meter.disconnect" and "meter.sendCommand". Subclasses implement the abstract operations by
 * building protocol bytes and passing them to sendCommand. Every broadcast is skipped when the
 * context is null, so a driver built without a context does nothing.
 */
package app.meter;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class MeterDriver {

    /**
     * May be null; each broadcasting method checks it before use.
     */
    protected Context context;

    public MeterDriver(Context context) {
        this.context = context;
    }

    public void connect(String device) {
        if (context != null) {
            final Intent intent = new Intent("meter.connect");
            intent.putExtra(EXTRA_DEVICE, device);
            final LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
            helper.sendBroadcast(intent);
        }
    }

    public void disconnect() {
        if (context != null) {
            final Intent intent = new Intent("meter.disconnect");
            final LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
            helper.sendBroadcast(intent);
        }
    }

    /**
     * Protected so that subclasses can wrap it, for example to log the bytes before delegating
     * here.
     */
    protected void sendCommand(byte[] message) {
        if (context != null) {
            final Intent intent = new Intent("meter.sendCommand");
            intent.putExtra(EXTRA_MESSAGE, message);
            final LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
            helper.sendBroadcast(intent);
        }
    }

    public abstract void initialize();
    public abstract void start();
    public abstract void syncAll();
    public abstract void requestStatus();
    public abstract void requestData();
    public abstract void setState1();
    public abstract void setState2();

    /**
     * Intent extra keys for the device passed to connect and for the raw command bytes.
     */
    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_MESSAGE = "MSG";
}
