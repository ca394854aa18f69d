/*
 * Sends configured command bytes to a Bluetooth device through DongleService as the
 * bluetooth_relay action. Construction registers a receiver for two broadcast actions and
 * immediately preempts the dongle: it reads the address and type from default shared preferences,
 * starts and binds the service, submits a status and unbinds. trigger starts and binds the service
 * and opens a session whose callback writes the bytes and reports the outcome to the result
 * handler. Each service interaction is a one-shot bind that unbinds inside its own
 * onServiceConnected.
 */
package app.relay;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyridor.common.evact.executor.ActionExecutor;
import com.cyridor.common.evact.executor.ActionResultHandler;
import com.cyridor.dongle.service.DeviceConnection;
import com.cyridor.dongle.service.DongleService;

import app.events.ServiceCallback;
import app.ipc.RemoteService;
import app.ipc.ServiceBinder;

import java.util.Collection;
import java.util.Collections;

public class BluetoothRelayExecutor implements ActionExecutor {
    private static final String DONGLE_ADDR_KEY = "dongle_addr";
    private static final String DONGLE_TYPE_KEY = "dongle_type";
    private static final String[] ACTIONS;
    static {
        ACTIONS = new String[] {
                "com.cyridor.driver.evact.DongleExecutor#change",
                "com.cyridor.driver.evact.DongleExecutor#stop"
        };
    }
    /**
     * Static initialisers run in text order, so ACTIONS is filled before the block below copies
     * each entry into FILTER.
     */
    private static final IntentFilter FILTER = new IntentFilter();
    static {
        for (String action : BluetoothRelayExecutor.ACTIONS) {
            FILTER.addAction(action);
        }
    }
    private final Context context;
    private final RelayConfig config;

    public BluetoothRelayExecutor(final Context context, final RelayConfig config) {

        this.context = context;
        this.config = config;
        // Each executor registers its own receiver on the given context. The change action drops
        // all requests and preempts again with the current preferences. The stop action drops them
        // and unregisters this receiver, so later broadcasts no longer reach it.
        context.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.cyridor.driver.evact.DongleExecutor#change")) {
                        BluetoothRelayExecutor.disconnectAll(ctx);
                        BluetoothRelayExecutor.this.preemptDongle();
                        Log.d("DongleExecutor", "Updated dongle preempt");
                        return;
                    } else if (action.equals("com.cyridor.driver.evact.DongleExecutor#stop")) {
                        BluetoothRelayExecutor.disconnectAll(ctx);
                        ctx.unregisterReceiver(this);
                        Log.d("DongleExecutor", "Cancelling dongle preempt");
                        return;
                    }
                }
            }
        }, FILTER);
        preemptDongle();
        Log.d("DongleExecutor", "Configured dongle preempt");
    }

    /**
     * Binds without BIND_AUTO_CREATE, so the cancellations only run once DongleService exists. It
     * then cancels the timer and every listed request before unbinding.
     */
    public static void disconnectAll(final Context ctx) {
        ctx.bindService(new Intent(ctx, DongleService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                RemoteService service2 = ((ServiceBinder) service).getService();
                service2.cancelTimer(6000L);
                for (String deviceAddr : service2.listNames()) {
                    service2.cancelRequest(deviceAddr);
                }
                ctx.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        }, 0);
    }

    /**
     * Skipped unless the stored address contains a colon, which the null default never does.
     */
    private void preemptDongle() {
        final String address = PreferenceManager.getDefaultSharedPreferences(this.context).getString(DONGLE_ADDR_KEY, null);
        if (address != null && address.contains(":")) {
            final boolean dongleType = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(DONGLE_TYPE_KEY, false);
            final RelayConfig.SerialUuids serial = this.config.getSerial();
            // The service is started before binding with flags 0, because such a bind does not
            // create the service itself.
            this.context.startService(new Intent(this.context, DongleService.class));
            this.context.bindService(new Intent(this.context, DongleService.class), new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    RemoteService service2 = ((ServiceBinder) service).getService();
                    // A true dongle type submits the serial UUID and a false one the classic UUID;
                    // tx and rx are passed in both cases.
                    service2.submitStatus(address,
                            dongleType ? serial.getSerial() : serial.getClassic(),
                            serial.getTx(), serial.getRx(), dongleType, 120000L);
                    BluetoothRelayExecutor.this.context.unbindService(this);
                }

                public void onServiceDisconnected(ComponentName name) { }
            }, 0);
        }
    }

    /**
     * Returns an empty list: this executor takes no parameters, and trigger ignores params.
     */
    @Override
    public Collection<String> getExpectedParams(String name) {
        return Collections.emptyList();
    }

    @Override
    public String getType() {
        return "bluetooth_relay";
    }

    @Override
    public boolean trigger(String name, String params, final ActionResultHandler result) {
        final byte[] commandData = this.config.getCommandData();
        // Empty command data, as from RelayConfig.DEFAULT or an empty command_data string, reports
        // success at once without touching Bluetooth.
        if (commandData.length == 0) {
            result.onDone(name, this.getType(), true, null);
        } else {
            try {
                // The empty default fails the colon test below, and the short-circuit then skips
                // binding.
                String address = PreferenceManager.getDefaultSharedPreferences(this.context).getString(DONGLE_ADDR_KEY, "");
                final boolean dongleType = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(DONGLE_TYPE_KEY, false);
                this.context.startService(new Intent(this.context, DongleService.class));
                // bindService is tried only for an address containing a colon. If it returns
                // false, the service could not be bound and failure is reported right away.
                if (address.contains(":") && !this.context.bindService(new Intent(this.context, DongleService.class), new ServiceConnection() {
                    // Shared by the session callback and onServiceDisconnected, so both report the
                    // same outcome.
                    private boolean connected = false;
                    private final ServiceCallback callback = new ServiceCallback() {
                        @Override
                        public void onServiceEvent(DeviceConnection event) {
                            // A null event means no connection was made. The handler is still
                            // called, with connected false.
                            if (event != null) {
                                event.write(commandData);
                                connected = true;
                            }
                            result.onDone(name, BluetoothRelayExecutor.this.getType(), connected, null);
                        }
                    };

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        RemoteService service2 = ((ServiceBinder) service).getService();
                        RelayConfig.SerialUuids serial = BluetoothRelayExecutor.this.config.getSerial();
                        service2.cancelTimer(6000L);
                        // The true dongle type uses stopSession with the serial UUID, and the
                        // false type uses startSession with the classic UUID; both pass the same
                        // callback.
                        if (dongleType) {
                            service2.stopSession(address, serial.getSerial(), serial.getTx(), serial.getRx(), callback);
                        } else {
                            service2.startSession(address, serial.getClassic(), serial.getTx(), serial.getRx(), callback);
                        }
                        // Unbinding right after requesting the session leaves the outcome to the
                        // callback rather than to this connection.
                        BluetoothRelayExecutor.this.context.unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Only reached if the service dies while still bound; the callback reports
                        // the outcome otherwise, as this connection unbinds itself.
                        result.onDone(name, BluetoothRelayExecutor.this.getType(), connected, null);
                    }
                }, Context.BIND_AUTO_CREATE)) {
                    result.onDone(name, this.getType(), false, null);
                }
            } catch (IllegalArgumentException ex) {
                result.onFailure(ex);
                return false;
            }
        }
        // True only means the request was accepted; success or failure arrives through the
        // handler.
        return true;
    }
}
