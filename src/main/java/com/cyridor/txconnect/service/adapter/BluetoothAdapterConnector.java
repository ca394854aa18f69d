/*
 * Wraps the default Bluetooth adapter for device discovery and connection setup, and registers
 * itself as a receiver for found, state and discovery broadcasts. Found devices go into a list and
 * each broadcast is fanned out to the registered listeners. init must succeed before any method
 * that touches the adapter, since the adapter is null until then; close undoes only the
 * registration that init made.
 */
package com.cyridor.txconnect.service.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothAdapterConnector extends BroadcastReceiver {
    /**
     * Callbacks fanned out by the dispatch methods: onDevicesChanged after the list changes,
     * onDeviceFound per device, and onDiscoveryChanged for both the start and the end of a scan.
     */
    public interface DiscoveryListener {
        void onDevicesChanged();

        void onStateChanged();

        void onDeviceFound(BluetoothDevice device);

        void onDiscoveryChanged();
    }

    public interface ConnectCallback {
        void onConnected(BluetoothDevice device, BluetoothSocket socket);

        void onConnectFailed(BluetoothDevice device, Exception e);
    }

    public static class DiscoveryException extends Exception {
    }

    public static class NoAdapterException extends Exception {
    }

    public static class NotEnabledException extends Exception {
    }

    /**
     * Grows by one per ACTION_FOUND broadcast with no duplicate check, so a device reported twice
     * is listed twice; emptied by clearDevices and startDiscovery.
     */
    private ArrayList<BluetoothDevice> devices;
    private ArrayList<DiscoveryListener> listeners;
    private BluetoothAdapter adapter;
    private Context context;
    private IntentFilter filter;
    /**
     * Set by init after registerReceiver and cleared by close.
     */
    private boolean registered;

    public BluetoothAdapterConnector(Context context) {
        this.devices = new ArrayList<BluetoothDevice>();
        this.listeners = new ArrayList<DiscoveryListener>();
        this.context = context;

        this.filter = new IntentFilter();
        this.filter.addAction(BluetoothDevice.ACTION_FOUND);
        this.filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        this.filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    }

    private void dispatchDeviceFound(BluetoothDevice device) {
        for (DiscoveryListener listener : this.listeners) {
            listener.onDeviceFound(device);
        }
    }

    private void dispatchDevicesChanged() {
        for (DiscoveryListener listener : this.listeners) {
            listener.onDevicesChanged();
        }
    }

    private void dispatchDiscoveryChanged() {
        for (DiscoveryListener listener : this.listeners) {
            listener.onDiscoveryChanged();
        }
    }

    private void dispatchStateChanged() {
        for (DiscoveryListener listener : this.listeners) {
            listener.onStateChanged();
        }
    }

    /**
     * The device is added before listeners hear of it, so onDevicesChanged and onDeviceFound
     * handlers already see it in getDevices.
     */
    public void onDeviceFound(BluetoothDevice device) {
        this.devices.add(device);
        this.dispatchDevicesChanged();
        this.dispatchDeviceFound(device);
    }

    /**
     * Duplicates by equals are skipped, so one listener is called once per event.
     */
    public void addListener(DiscoveryListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void cancelDiscovery() {
        this.adapter.cancelDiscovery();
    }

    public void clearDevices() {
        this.devices.clear();
        this.dispatchDevicesChanged();
    }

    /**
     * A running scan is cancelled and the list cleared first, so the new scan starts from an empty
     * list; a refused start throws DiscoveryException, so the method either returns true or
     * throws.
     */
    public boolean startDiscovery() throws DiscoveryException {
        if (this.adapter.isDiscovering()) {
            this.cancelDiscovery();
        }

        this.clearDevices();

        if (!this.adapter.startDiscovery()) {
            throw new DiscoveryException();
        }

        return true;
    }

    /**
     * Returns the live list, so callers see later additions and clears.
     */
    public ArrayList<BluetoothDevice> getDevices() {
        return this.devices;
    }

    /**
     * Returns null, not an empty array, when nothing is bonded; otherwise the array follows the
     * set's iteration order.
     */
    public BluetoothDevice[] getBondedDevices() {
        BluetoothDevice[] devices = null;
        Set<BluetoothDevice> paired = this.adapter.getBondedDevices();

        if (paired.size() > 0) {
            devices = new BluetoothDevice[paired.size()];
            int i = 0;

            for (BluetoothDevice device : paired) {
                devices[i] = device;
                i++;
            }
        }

        return devices;
    }

    public int getState() {
        return this.adapter.getState();
    }

    /**
     * Throws NoAdapterException when the device has no Bluetooth and NotEnabledException when it
     * is off; in both cases the receiver stays unregistered.
     */
    public void init() throws NotEnabledException, NoAdapterException {
        this.adapter = BluetoothAdapter.getDefaultAdapter();

        if (this.adapter == null) {
            throw new NoAdapterException();
        }

        if (!this.adapter.isEnabled()) {
            throw new NotEnabledException();
        }

        this.context.registerReceiver(this, filter);
        this.registered = true;
    }

    /**
     * Discovery is cancelled before the connection thread starts; the callback is handed to that
     * thread.
     */
    public void connect(UUID uuid, BluetoothDevice device, ConnectCallback callback) {
        if (this.adapter.isDiscovering()) {
            this.cancelDiscovery();
        }

        new ConnectThread(uuid, device, callback).start();
    }

    public boolean isDiscovering() {
        return this.adapter.isDiscovering();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            this.dispatchStateChanged();
        } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            this.onDeviceFound(device);
        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            this.dispatchDiscoveryChanged();
        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            this.dispatchDiscoveryChanged();
        }
    }

    public void removeListener(DiscoveryListener listener) {
        this.listeners.remove(listener);
    }

    public void close() {
        // Only unregister when init() actually registered the receiver
        if (this.context != null && this.registered) {
            this.context.unregisterReceiver(this);
            this.registered = false;
        }
    }
}
