/*
 * Provides the shared state for external devices: the current ConnectionState and its listeners,
 * the address, and a ready flag. Subclasses call setState as the link changes. Each call notifies
 * every listener, and a move to STATE_CONNECTED also starts a 60-second timer. Unless
 * setReady(true) is called before the timer fires, the device is disconnected and notifyTimeout
 * runs. Subclasses supply disconnect and notifyTimeout.
 */
package com.cyridor.taximeterconnection.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

import bluetooth.ConnectionState;

public abstract class ExternalDeviceImpl extends BroadcastReceiver implements ExternalDevice {
    private Context context;
    protected ExternalDevice.ReadyCallback callback;
    private ConnectionState state = ConnectionState.STATE_NONE;
    protected String address;
    private Set<StateListener> stateListeners = new HashSet<>();
    /**
     * The timer reads this when it fires, not when it is scheduled, so setting it at any point
     * within the 60 seconds prevents the timeout.
     */
    protected boolean ready = false;

    private void notifyStateListeners() {
        for (ExternalDevice.StateListener listener : stateListeners) {
            listener.onStateChanged(this.state);
        }
    }

    @Override
    public ConnectionState getState() {
        return this.state;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void addStateListener(ExternalDevice.StateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void removeStateListener(ExternalDevice.StateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void setStateListeners(Set<ExternalDevice.StateListener> listeners) {
        // The caller's set replaces the current one by reference, so later changes made through
        // either side affect both.
        this.stateListeners = listeners;
    }

    // Disconnects and notifies if the device has not become ready within 60 seconds
    public void scheduleTimeout() {
        if (!this.ready) {
            // A no-argument Handler posts to the calling thread's Looper, so this must run on a
            // thread that has one.
            Handler timeoutHandler = new Handler();
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ready) {
                        disconnect();
                        notifyTimeout();
                    }
                }
            }, 60000);
        }
    }

    protected abstract void notifyTimeout();

    @Override
    public abstract void disconnect();


    protected Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    protected void setState(ConnectionState newState) {
        state = newState;
        if (state.equals(ConnectionState.STATE_CONNECTED)) {
            scheduleTimeout();
        }

        notifyStateListeners();
    }


    public void setReady(boolean ready) {
        this.ready = ready;
    }


}
