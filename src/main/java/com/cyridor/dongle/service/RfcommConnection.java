/*
 * Keeps an RFCOMM socket to one device, with reconnection handled by its AclStateReceiver. The
 * constructor blocks while it connects, first over a secure socket and then over an insecure one,
 * and remembers which worked. Three volatile flags decide whether the connection is dead:
 * disconnected and reconnecting are set by the receiver, and closing by disconnect. Writes go
 * straight to the socket stream, and each successful write fires the refresh listeners.
 */
package com.cyridor.dongle.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.events.Dispatcher;
import app.events.EventListener;
import app.handler.HandlerHolder;

/**
 * RFCOMM socket connection. The constructor connects and blocks. connect registers for ACL
 * broadcasts so AclStateReceiver can reconnect after a lost link.
 */
public final class RfcommConnection extends DeviceConnection {

    /**
     * Covers both link-down and link-up, the two actions AclStateReceiver handles.
     */
    static final IntentFilter aclFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    static {
        aclFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    }

    /**
     * Fired by AclStateReceiver when reconnection gives up; the dispatcher below fires when the
     * link comes back.
     */
    final Dispatcher<RfcommConnection, EventListener<RfcommConnection>> gaveUpListeners = new Dispatcher<>();
    final Dispatcher<RfcommConnection, EventListener<RfcommConnection>> reconnectListeners = new Dispatcher<>();

    final UUID serviceUuid;

    /**
     * Replaced by AclStateReceiver on each reconnect attempt.
     */
    BluetoothSocket socket;

    /**
     * Counts reconnect attempts since the last link-up. AclStateReceiver also uses it as a lock.
     */
    final AtomicInteger retryCount;
    volatile boolean disconnected = false;
    volatile boolean closing = false;
    volatile boolean reconnecting = false;
    final BroadcastReceiver aclReceiver;
    final HandlerHolder handler;
    final LocalBroadcastManager localBroadcast;
    private final boolean secure;

    void closeSocket() {
        try {
            socket.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    RfcommConnection(final Context context, final UUID serviceUuid, final BluetoothDevice device, final HandlerHolder handler) throws IOException {
        super(context);

        aclReceiver = new AclStateReceiver(this);

        this.retryCount = new AtomicInteger(0);

        this.handler = handler;
        this.serviceUuid = serviceUuid;
        this.localBroadcast = LocalBroadcastManager.getInstance(context);

        boolean secure;

        try {
            socket = device.createRfcommSocketToServiceRecord(serviceUuid);
            socket.connect();
            secure = true;
        } catch(IOException ioex) {
            // The secure create can throw before any socket is assigned, hence the null check.
            if(socket != null) closeSocket();
            socket = device.createInsecureRfcommSocketToServiceRecord(serviceUuid);
            try {
                socket.connect();
            } catch(IOException e) {
                // The insecure failure is rethrown, so createConnection gets no connection at all.
                closeSocket();
                throw e;
            }
            secure = false;
        }

        // Reconnects reuse this mode, so a connection that needed the insecure fallback keeps
        // using it.
        this.secure = secure;
    }

    /**
     * Dead while any flag is set, including during a reconnect, so writes and usability checks
     * fail until it finishes.
     */
    public boolean isDead() {
        return disconnected || isClosing() || isReconnecting();
    }

    protected boolean isClosing() {
        return closing;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    void release() {
        localBroadcast.unregisterReceiver(aclReceiver);
        notifyDisconnected();
    }

    /**
     * Does nothing once dead. Closing is set before the socket closes, so the resulting link-down
     * does not retry.
     */
    @Override
    synchronized void disconnect() {
        if(isDead()) return;

        closing = true;
        closeSocket();
    }

    /**
     * Registers for link broadcasts, then marks the connection connected, which fires the connect
     * and refresh listeners.
     */
    @Override
    void connect() {
        localBroadcast.registerReceiver(aclReceiver, aclFilter);
        notifyConnected();
    }

    @Override
    public String getAddress() {
        return socket.getRemoteDevice().getAddress();
    }

    @Override
    public String getName() {
        return socket.getRemoteDevice().getName();
    }

    @Override
    boolean isUsable() {
        return !isDead();
    }

    @Override
    public boolean write(byte[] data) {
        // A dead connection fails at once, without touching the socket.
        if(isDead()) return false;

        try {
            final OutputStream os = socket.getOutputStream();
            os.write(data);
            // The refresh extends this connection's expiry in DongleService.
            notifyRefreshed();
        } catch(IOException e) {
            e.printStackTrace();
            // A failed write closes the connection, so it becomes unusable and findConnection
            // drops it.
            disconnect();
            return false;
        }

        return true;
    }
}
