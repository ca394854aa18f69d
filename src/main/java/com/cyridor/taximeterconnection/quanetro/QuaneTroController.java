/*
 * Implements that contract by handing transport to a GardariaCore built in initiate(), which uses
 * the address stored by setAddress at that moment. The core reports messages through
 * meterListener, which refreshes the cached trip or status and then passes the message to every
 * data listener. It reports state changes through stateListener, which fans them out to the state
 * listeners. Commands, supported requests and the connection state are read from the current core,
 * with fallbacks once it is gone.
 */
package com.cyridor.taximeterconnection.quanetro;

import android.content.Context;

import com.cyridor.taximeterconnection.generic.ExternalDevice;

import bluetooth.ConnectionState;

import gardaria.GardariaCore;

import app.location.Command;
import app.location.CommandRequest;
import app.location.CommandResponse;
import app.location.Message2;
import app.location.MeterStatus;
import app.location.MeterStatusMessage;
import app.location.TripInfo;
import app.location.TripInfoMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps a GardariaCore connection and caches the latest trip info and meter status from the
 * messages passing through it. There is no connection until initiate() is called.
 */
public class QuaneTroController implements QuaneTro, ExternalDevice {
    /**
     * Listeners are held in HashSets, so adding the same listener twice has no effect and
     * notification order is unspecified.
     */
    private Set<DataListener> listeners = new HashSet<>();
    private Set<StateListener> stateListeners = new HashSet<>();

    final Context context;
    final String target;
    final boolean secure;

    GardariaCore connection;
    String deviceAddress;

    // Cached informaion
    TripInfo tripData = new TripInfo();
    /**
     * Until a matching message arrives, the getters return these default objects.
     */
    MeterStatus status = new MeterStatus();

    final DataListener meterListener = new DataListener() {

        @Override
        public void onMeterData(Message2 data) {
            // Other message types leave the cache untouched and are only forwarded.
            if (data instanceof TripInfoMessage) {
                tripData = ((TripInfoMessage) data).getInfo();
            } else if (data instanceof MeterStatusMessage) {
                status = ((MeterStatusMessage) data).getStatus();
            }

            // The cache is updated before listeners are called, so a listener that calls
            // getTripData or getStatus sees the new value.
            for (DataListener l : listeners) {
                l.onMeterData(data);
            }
        }
    };

    final StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(ConnectionState state) {
            for (StateListener l : stateListeners) {
                l.onStateChanged(state);
            }
        }
    };

    public QuaneTroController(Context context, String target, boolean secure) {
        this.context = context;
        this.target = target;
        this.secure = secure;
    }

    @Override
    public TripInfo getTripData() {
        return tripData;
    }

    @Override
    public List<CommandRequest> getSupportedRequests() {
        // This reads from the current core, so initiate() must have run first.
        return connection.getCommands();
    }

    @Override
    public void initiate() {
        connection = new GardariaCore(target, secure, meterListener, stateListener);
        this.connection.connect(this.context, this.deviceAddress);
    }

    @Override
    public void disconnect() {
        if (this.connection != null) {
            this.connection.disconnect();
            // After this, getState reports STATE_NONE and sendCommand answers UNKNOWN_COMMAND
            // until initiate() runs again.
            this.connection = null;
        }
    }

    @Override
    public void destroy() {
        this.disconnect();
    }

    @Override
    public void setAddress(String address) {
        deviceAddress = address;
    }

    @Override
    public void setCallback(ReadyCallback cb) {
        // The callback fires at once on the calling thread; no connection is needed first.
        cb.onReady();
    }

    @Override
    public CommandResponse sendCommand(Command command) {
        return this.connection != null ? this.connection.handleCommand(command) : new CommandResponse(command.getType(), CommandResponse.ResultCode.UNKNOWN_COMMAND);
    }

    @Override
    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void addListener(DataListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(DataListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public MeterStatus getStatus() {
        return status;
    }

    @Override
    public void setStateListeners(Set<StateListener> stateListeners) {
        // The set is replaced rather than copied. The forwarding stateListener reads the field on
        // every change, so the new set takes effect at once, and later add and remove calls change
        // the caller's set.
        this.stateListeners = stateListeners;
    }

    @Override
    public ConnectionState getState() {
        return this.connection != null ? this.connection.getConnectionState() : ConnectionState.STATE_NONE;
    }
}
