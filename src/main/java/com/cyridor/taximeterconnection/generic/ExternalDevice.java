/*
 * Defines the lifecycle of an external device: set its address and ready callback, initiate and
 * disconnect the link, destroy it, and follow its ConnectionState through registered state
 * listeners.
 */
package com.cyridor.taximeterconnection.generic;

import java.util.Set;

import bluetooth.ConnectionState;

public interface ExternalDevice {
    ConnectionState getState();
    void setAddress(String address);

    interface ReadyCallback {
        void onReady();
    }

    void setCallback(ReadyCallback callback);

    void initiate();

    void disconnect();

    void destroy();

    void addStateListener(StateListener stateListener);
    void removeStateListener(StateListener stateListener);

    void setStateListeners(Set<StateListener> stateListeners);


    interface StateListener {
        void onStateChanged(ConnectionState state);
    }

}
