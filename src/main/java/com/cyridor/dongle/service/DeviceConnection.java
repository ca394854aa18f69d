/*
 * Base type for device links that tracks a connected flag and fans events out to three listener
 * sets. Subclasses call notifyConnected, notifyRefreshed and notifyDisconnected. The flag is read
 * and written under its own monitor, so a connect listener registered late still gets exactly one
 * call.
 */
package com.cyridor.dongle.service;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import app.events.Dispatcher;
import app.events.ServiceDataListener;
import app.events.ServiceEventListener;
import app.events.ServiceStateListener;

public abstract class DeviceConnection {

    private final Dispatcher<DeviceConnection, ServiceDataListener> connectListeners = new Dispatcher<>();
    private final Dispatcher<DeviceConnection, ServiceStateListener> disconnectListeners = new Dispatcher<>();
    private final Dispatcher<DeviceConnection, ServiceEventListener> refreshListeners = new Dispatcher<>();

    /**
     * Used both as the state and as the lock that orders connect events against listener
     * registration.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    private final Context context;

    protected DeviceConnection(final Context context) {
        this.context = context;
    }

    public final boolean isConnected() {
        synchronized(connected) {
            return connected.get();
        }
    }

    protected final void notifyDisconnected() {
        synchronized(connected) {
            connected.set(false);
        }

        disconnectListeners.onEvent(this);
    }

    /**
     * Connect listeners run while the lock is held. The refresh that follows runs only if no
     * listener flipped the flag back on this same thread, since the lock is reentrant.
     */
    protected final void notifyConnected() {
        synchronized(connected) {
            connected.set(true);
            connectListeners.onEvent(this);
        }

        synchronized(connected) {
            if(connected.get()) {
                notifyRefreshed();
            }
        }
    }

    /**
     * A refresh while disconnected throws, and the listeners are not called.
     */
    protected final void notifyRefreshed() {
        synchronized(connected) {
            if(!connected.get()) {
                throw new IllegalStateException("Attempt to refresh connection state after disconnection");
            }
        }
        refreshListeners.onEvent(this);
    }

    public final void addRefreshListener(final ServiceEventListener e) {
        refreshListeners.addListener(e);
    }

    public final void addDisconnectListener(final ServiceStateListener e) {
        disconnectListeners.addListener(e);
    }

    /**
     * Registration and the immediate call share the lock with notifyConnected. The listener
     * therefore gets one call, either here or from that notification, but not both.
     */
    public final void addConnectListener(final ServiceDataListener e) {
        synchronized(connected) {
            connectListeners.addListener(e);
            if(connected.get()) {
                e.onEvent(this);
            }
        }
    }

    abstract void release();
    abstract void disconnect();
    abstract void connect();

    public abstract String getAddress();
    public abstract String getName();

    public abstract boolean write(byte[] data);
    abstract boolean isUsable();
}
