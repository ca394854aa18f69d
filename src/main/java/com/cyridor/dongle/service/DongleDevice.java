/*
 * Cached handle for a BLE device found by a scan. Each connect call builds a new BleConnection
 * with the given service and characteristic UUIDs on the shared connect handler. It reports the
 * result to the callback once: the connection on success, or null if GATT fails.
 */
package com.cyridor.dongle.service;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import java.util.UUID;

import app.events.ServiceCallback;
import app.handler.HandlerHolder;

public final class DongleDevice {

    private final BluetoothDevice device;

    private final DongleService service;
    private final HandlerHolder handler;

    private static final IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

    DongleDevice(final DongleService service, final BluetoothDevice device, final HandlerHolder handler) {
        this.service = service;
        this.device = device;
        this.handler = handler;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    /**
     * The callback receives the connection once GATT connects, or null through the failure
     * callback. The attempt starts in the BleConnection constructor, so connect does nothing.
     */
    public void connect(final ServiceCallback callback, final UUID serviceUuid, final UUID writeUuid, final UUID readUuid) {
        final BluetoothDevice device = this.device;

        // Each call creates a separate connection, so repeated calls do not share a GATT client.
        final DeviceConnection connection = new BleConnection(
            service,
            handler.getHandler(),
            device,
            serviceUuid,
            writeUuid,
            readUuid,
            () -> callback.onServiceEvent(null)
        );

        // If the connect has already completed by this point, addConnectListener calls the
        // callback at once.
        connection.addConnectListener(callback::onServiceEvent);

        connection.connect();
    }

}
