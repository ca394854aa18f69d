package com.cyridor.txconnect.service.adapter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM socket to the device for the given service UUID off the calling thread and
 * reports the connected socket, or the failure, to the callback.
 */
class ConnectThread extends Thread {
    private final UUID uuid;
    private final BluetoothDevice device;
    private final BluetoothAdapterConnector.ConnectCallback callback;

    ConnectThread(UUID uuid, BluetoothDevice device, BluetoothAdapterConnector.ConnectCallback callback) {
        this.uuid = uuid;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void run() {
        BluetoothSocket socket = null;
        try {
            socket = this.device.createRfcommSocketToServiceRecord(this.uuid);
            socket.connect();
        } catch (IOException | SecurityException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            this.callback.onConnectFailed(this.device, e);
            return;
        }
        this.callback.onConnected(this.device, socket);
    }
}
