/*
 * Wraps a GattClient as a DeviceConnection for one BLE device. The constructor queues the GATT
 * connect. Its success callback marks the connection connected, which fires the connect and
 * refresh listeners. Its failure callback runs the caller's connectFailCallback. Writes go to the
 * client, and each write it accepts counts as a refresh.
 */
package com.cyridor.dongle.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.UUID;

/**
 * BLE connection through GattClient. Connecting starts in the constructor, which is why connect
 * is empty.
 */
public final class BleConnection extends DeviceConnection {

    private final GattClient gattClient;
    private final BluetoothDevice device;

    protected BleConnection(final Context context, final Handler handler, final BluetoothDevice device, final UUID serviceUuid, final UUID writeUuid, final UUID readUuid, final Runnable connectFailCallback) {
        super(context);

        this.device = device;

        this.gattClient = new GattClient(context, handler, device, serviceUuid, writeUuid, readUuid);

        // The failure path only runs the callback and leaves the connected flag as it was.
        this.gattClient.connect(
                (BluetoothDevice connectDevice) -> notifyConnected(),
                (BluetoothDevice disconnectDevice, int status) -> connectFailCallback.run()
        );
    }

    /**
     * The disconnect is only queued, but the connection is marked disconnected and the disconnect
     * listeners fire right away, without waiting for the link to close.
     */
    @Override
    void release() {
        disconnect();
        notifyDisconnected();
    }

    @Override
    void disconnect() {
        gattClient.disconnect().enqueue();
    }

    @Override
    void connect() {

    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public String getName() {
        return device.getName();
    }

    @Override
    boolean isUsable() {
        // Usable is whatever the GATT client reports as ready, not the connected flag.
        return gattClient.isReady();
    }

    @Override
    public boolean write(byte[] data) {
        // A write accepted after release makes notifyRefreshed throw IllegalStateException,
        // because the connected flag is already false.
        if(gattClient.writeData(data)) {
            notifyRefreshed();
            return true;
        } else  {
            return false;
        }
    }
}
