/*
 * Android service that owns one Bluetooth connector, one TaxiboxSession and one StatusNotifier,
 * all built in onCreate with the session wired to the connector. Each start request sets up the
 * adapter and, if the session is DISCONNECTED, connects to a passed device or else looks one up by
 * name. Bound clients reach the instance through LocalBinder, and broadcastStatus pushes state to
 * the notifier and to the listener list a client supplies.
 */
package com.cyridor.txconnect.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cyridor.txconnect.service.adapter.BluetoothAdapterConnector;

import java.util.ArrayList;

import oi.BroadcastHub;
import qi.StatusNotifier;
import ti.TaxiboxSession;

public class TXConnectService extends Service {
    private BluetoothAdapterConnector bluetoothConnector;
    private TaxiboxSession taxibox;
    private StatusNotifier statusNotifier;

    /**
     * Only the name extra is set, so onStartCommand finds no taxibox_device here and connects by
     * name.
     */
    public static void start(Context context, String taxibox_name) {
        Intent intent = new Intent(context, TXConnectService.class);

        intent.putExtra("taxibox_name", taxibox_name);

        context.startService(intent);
    }

    public TaxiboxSession getTaxibox() {
        return taxibox;
    }

    /**
     * The notifier gets the session's current state, while listeners get the state passed in.
     */
    public void broadcastStatus(TaxiboxSession.SessionState state) {
        statusNotifier.update(this.taxibox.getState());

        for (BroadcastHub.StatusListener listener : this.listeners) {
            listener.onStatusChanged(state);
        }
    }

    public void setListeners(ArrayList<BroadcastHub.StatusListener> listeners) {
        this.listeners = listeners;
    }

    private ArrayList<BroadcastHub.StatusListener> listeners = new ArrayList<>();

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bluetoothConnector = new BluetoothAdapterConnector(this);
        statusNotifier = new StatusNotifier(this);
        taxibox = new TaxiboxSession(this);
        // The connector is only created here; its adapter is set up later by init in
        // onStartCommand.
        taxibox.setConnector(bluetoothConnector);
    }

    @Override
    public void onDestroy() {
        bluetoothConnector.close();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service; nothing is connected
        // then.
        if (startIntent != null) {
            if (this.taxibox.getState() != TaxiboxSession.SessionState.DISCONNECTED) {
                return Service.START_STICKY;
            }

            // Without an adapter, or with Bluetooth off, the start ends without connecting or
            // registering the receiver.
            try {
                this.bluetoothConnector.init();
            } catch (BluetoothAdapterConnector.NoAdapterException e) {
                return Service.START_STICKY;
            } catch (BluetoothAdapterConnector.NotEnabledException e) {
                return Service.START_STICKY;
            }

            BluetoothDevice d = startIntent.getExtras().getParcelable("taxibox_device");

            boolean found = false;
            if (d != null) {
                found = this.taxibox.connectDevice(d);
            }

            // The name is only tried when no device was passed or connectDevice returned false.
            if (!found) {
                String taxibox_name = startIntent.getExtras().getString("taxibox_name");
                if (taxibox_name != null) {
                    try {
                        this.taxibox.connectByName(taxibox_name);
                    } catch (BluetoothAdapterConnector.DiscoveryException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return Service.START_STICKY;
    }

    public class LocalBinder extends Binder {
        public TXConnectService getService() {
            return TXConnectService.this;
        }
    }
}
